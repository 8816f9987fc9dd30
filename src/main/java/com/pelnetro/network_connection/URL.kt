/*
 * Supplies a base address, held in an internal mutable field, and relative endpoint paths.
 */
package com.pelnetro.network_connection

class URL {

   internal  var baseUrl: String = "https://service.example/api/"
   fun getBaseUrl(): String {
        return baseUrl
    }
    fun getSplashUrl(): String {
        // Each path has its spaces replaced with %20; none of these literals contains a space, so
        // each comes back unchanged.
        return "splash".replace(" ".toRegex(), "%20")
    }

    fun getLoginUrl(): String {
        return "login".replace(" ".toRegex(), "%20")
    }

    fun getAddPlaceUrl(): String {
        return "place/store".replace(" ".toRegex(), "%20")
    }
    fun getAddRoadUrl(): String {
        return "road/store".replace(" ".toRegex(), "%20")
    }

    fun getSpeedRoadUrl(): String {
        return "road/get".replace(" ".toRegex(), "%20")
    }


}
