/*
 * Passes each received broadcast intent, with its context, to enqueueWork on a newly created
 * GeofenceTransitionsIntentService.
 */
package com.pelnetro.mapUtils.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.pelnetro.services.GeofenceTransitionsIntentService

class GeofenceBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val geofenceTransitionService=GeofenceTransitionsIntentService()
        // Both !! throw a NullPointerException if the platform passes a null context or intent.
        geofenceTransitionService.enqueueWork(context!!,intent!!)
    }
}
