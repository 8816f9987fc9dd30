/*
 * Serializable wrapper holding the list of ElementModel entries from one response.
 */
package com.pelnetro.mapUtils.model

import java.io.Serializable

class OpenStreetSpeedResponseModel : Serializable {
    lateinit var elements: ArrayList<ElementModel>
}
