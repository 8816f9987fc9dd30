/*
 * Reports whether the device has a usable network, through one shared instance that the holder
 * object creates on first access.
 */
package com.pelnetro.network_connection

import android.content.Context
import android.net.ConnectivityManager

class Connection {


    fun CheckConnection(context: Context): Boolean {
        val connectivitymanager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Stays false if the lookup throws, because the catch block swallows the exception.
        var isInternetPresent = false
        try {
            // Counts as connected only when an active network exists and is both available and
            // connected.
            if (connectivitymanager.activeNetworkInfo != null && connectivitymanager
                    .activeNetworkInfo!!.isAvailable && connectivitymanager
                    .activeNetworkInfo!!.isConnected
            ) {
                println("in if in checkInternetConnection")
                isInternetPresent = true
            } else {
                println("Internet Connection Not Present")
            }
        } catch (e: Exception) {
        }

        return isInternetPresent
    }

    fun isConnected(context: Context): Boolean {

      return   CheckConnection(context)

    }

    companion object {
        fun getInstance(): Connection = Holder.INSTANCE
    }

    private object Holder {

        val INSTANCE = Connection()
    }
}
