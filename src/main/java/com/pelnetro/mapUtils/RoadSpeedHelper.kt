package com.pelnetro.mapUtils

import com.pelnetro.network_connection.ConnectionHandler
import com.pelnetro.network_connection.JsonParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks an OpenStreetMap Overpass interpreter for the ways with a maxspeed tag around a point and
 * reports the first one's maxspeed with the street name; an empty speed when none is found or
 * the request fails. The system property "pelnetro.overpassUrl", when set, replaces the public
 * interpreter's base URL.
 */
class RoadSpeedHelper(var onGetSpeed: OnGetSpeed) {

    interface OnGetSpeed {
        fun onGetSpeed(speed: String, streetname: String)
    }

    fun getSpeedUsingOpenStreetMap(lat: Double, lng: Double, streetName: String) {
        val query = "[out:json];way(around:30,$lat,$lng)[maxspeed];out tags;"
        ConnectionHandler.getInstance().getApiInterface(System.getProperty("pelnetro.overpassUrl") ?: "https://overpass-api.de/api/")
            .doGetConnection("", "interpreter", mapOf("data" to query))
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val speed = try {
                        JsonParser().getOpenStreetSpeedResponseModel(response.body())!!.elements[0].tags.maxspeed
                    } catch (e: Exception) {
                        ""
                    }
                    onGetSpeed.onGetSpeed(speed, streetName)
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    onGetSpeed.onGetSpeed("", streetName)
                }
            })
    }
}
