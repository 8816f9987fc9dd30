/*
 * Holds one place's speed limit and units as serializable text.
 */
package com.pelnetro.model

import java.io.Serializable

class SpeedLimitModel : Serializable
{
    lateinit var placeId:String
    lateinit var speedLimit:String
    lateinit var units:String
}
