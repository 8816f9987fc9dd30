/*
 * Handles geofence events as JobIntentService work. onHandleWork reads the GeofencingEvent from
 * the intent and drops events that report an error. It passes enter or exit transitions, with
 * their triggering geofences, to getGeofenceTransitionDetails, which sends a local broadcast of
 * the first geofence's request id and the transition type and returns a summary of all ids.
 * generatePushNotification separately posts a notification that reopens MainActivity and takes its
 * id from getRandomNumber.
 */
package com.pelnetro.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnetro.MainActivity
import com.pelnetro.R
import com.pelnetro.model.PlaceModel
import com.pelnetro.util.Constants
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import java.util.ArrayList
import java.util.Random

class GeofenceTransitionsIntentService : JobIntentService() {
    lateinit var places: ArrayList<PlaceModel>
    /**
     * The job id given to JobIntentService.enqueueWork, which expects one id for all work queued
     * for the same service class.
     */
    var JOB_ID = 573

    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        // Ignore events that report an error.
        if (geofencingEvent.hasError()) {
            // An error event has no usable transition, so nothing is broadcast.
            return
        }

        // Get the transition type.
        val geofenceTransition = geofencingEvent.geofenceTransition

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            val triggeringGeofences = geofencingEvent.triggeringGeofences


            getGeofenceTransitionDetails(
                geofenceTransition,
                triggeringGeofences
            )
        }
    }

    /**
     * Forwards to the static JobIntentService.enqueueWork with this class and JOB_ID; it is
     * declared outside a companion object, so it is called on an instance.
     */
    fun enqueueWork(context: Context, intent: Intent) {
        enqueueWork(context, GeofenceTransitionsIntentService::class.java, JOB_ID, intent)
    }

    private fun getGeofenceTransitionDetails(
        geofenceTransition: Int,
        triggeringGeofences: List<Geofence>
    ): String {
        val geofenceTransitionString = getTransitionString(geofenceTransition)

        // Get the Ids of each geofence that was triggered.
        val triggeringGeofencesIdsList = ArrayList<String>()
        for (geofence in triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.requestId)
        }
        var triggeringGeofencesIdsString =
            TextUtils.join(", ", triggeringGeofencesIdsList)
        // Notify local listeners about the first triggered place.
        var intent = Intent(
            Constants().LOCAL_PRODCAST_RECIEVER_NearPlace
        )
        // Reads index 0, so the list must hold at least one geofence; for triggering ids A and B,
        // only A is broadcast.
        intent.putExtra("place_id", triggeringGeofencesIdsList[0])
        intent.putExtra("transitionType", geofenceTransition)
        // The local broadcast stays inside this app's process; receivers registered for this
        // action read place_id and transitionType.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            intent
        )

        // For an enter on ids A and B this yields "transition - enter: A, B".
        return "$geofenceTransitionString: $triggeringGeofencesIdsString"
    }

    fun generatePushNotification(notificationDetails: String) {
        val intent = Intent(this@GeofenceTransitionsIntentService, MainActivity::class.java)
        intent.flags =
            (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
        // A time-based action makes each intent distinct, so with request code 0 and
        // FLAG_UPDATE_CURRENT each call gets its own PendingIntent instead of updating an earlier
        // one.
        intent.action = System.currentTimeMillis().toString()
        // These are the flags in effect: MainActivity opens as the root of a freshly cleared new
        // task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val contentPendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )


        //Defining Notification
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationId = getRandomNumber()

        // The title is empty, so the app name is the collapsed text, and the details show in the
        // expanded big-text style.
        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(
                this,
                getString(R.string.default_notification_channel_id)
            )
                .setSmallIcon(R.drawable.app_logo)

                .setContentTitle("")
                .setContentText(getString(R.string.app_name))
                .setAutoCancel(true)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(notificationDetails)
                )
                .setSound(sound)
                .setContentIntent(contentPendingIntent)

        // Set the Channel ID for Android O.
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O; creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getString(R.string.default_notification_channel_id),  // Channel ID

                getString(R.string.default_notification_channel_name),  // Channel name

                NotificationManager.IMPORTANCE_HIGH
            )

            // Configure the notification channel.
            channel.enableLights(true)
            channel.lightColor = ContextCompat.getColor(this, R.color.colorPrimary)
            channel.setSound(
                sound,
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
            )

            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(notificationId, notificationBuilder.build())

    }

    /**
     * Adds the current time modulo Int.MAX_VALUE to a random offset from 10000 to 999999999. The
     * Long sum can exceed Int.MAX_VALUE, and toInt then keeps the low 32 bits. For example,
     * 2,000,000,000 plus 500,000,000 becomes -1,794,967,296.
     */
    fun getRandomNumber(): Int {
        var random = Random()
        val MAX_ID: Long = Int.MAX_VALUE.toLong() //2147483647
        val current_id: Long = System.currentTimeMillis() % MAX_ID
        return (current_id + (random.nextInt(999990000) + 10000)).toInt()
    }

    /**
     * Any other transition value, such as dwell, maps to "unknown transition".
     */
    private fun getTransitionString(transitionType: Int): String {
        when (transitionType) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> return "transition - enter"
            Geofence.GEOFENCE_TRANSITION_EXIT -> return "transition - exit"
            else -> return "unknown transition"
        }
    }
}
