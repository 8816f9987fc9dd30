/*
 * Extends ParentResponseModel with a lateinit list of SpeedLimitModel entries.
 */
package com.pelnetro.model

class SpeedLimitResponseModel : ParentResponseModel()
{
    lateinit var speedLimits:ArrayList<SpeedLimitModel>
}
