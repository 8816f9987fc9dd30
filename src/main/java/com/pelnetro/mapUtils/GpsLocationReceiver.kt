/*
 * Listens for location provider changes and rebroadcasts the GPS state inside the app through
 * LocalBroadcastManager. The "GPSStatus" extra is "1" when GPS is on and "2" when it is off. The
 * LocationListener callbacks are empty, so only onReceive does any work.
 */
package com.pelnetro.mapUtils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnetro.util.Constants

class GpsLocationReceiver : BroadcastReceiver(), LocationListener {

    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action

        // Any other action is ignored; only provider changes trigger the GPS check.
        if (action!!.matches(LocationManager.PROVIDERS_CHANGED_ACTION.toRegex())) {

            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            // Only the GPS provider counts, so with GPS off but network location on the status is
            // still "2".
            val status = if (isGPSOn) "1" else "2"

            val statusIntent = Intent(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_Changed)
            statusIntent.putExtra("GPSStatus", status)
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent)
        }

    }

    override fun onLocationChanged(location: Location) {

    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }

    override fun onProviderEnabled(provider: String) {


    }

    override fun onProviderDisabled(provider: String) {


    }
}
