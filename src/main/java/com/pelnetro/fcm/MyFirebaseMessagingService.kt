/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging and turns each accepted
 * message into a notification that opens SplashActivity. A message is handled only when its data
 * carries a non-empty "custom" string. That string is parsed as JSON whose "a" object gives a type
 * and a nested data string, which JsonParser turns into a PushNotificationModel. Prayer-time
 * messages are dropped when that push preference is off; otherwise they pick an adhan sound by
 * model id and app locale, while other types keep the default notification sound. Each entry point
 * initializes Preferences before reading or writing it.
 */
package com.pelnetro.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.pelnetro.R
import com.pelnetro.SplashActivity
import com.pelnetro.model.PushNotificationModel
import com.pelnetro.network_connection.JsonParser
import com.pelnetro.util.Constants
import com.pelnetro.util.Preferences
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        // Messages with an empty data payload, or without a "custom" key, are ignored here.
        if (remoteMessage!!.data.isNotEmpty()) {
            if (remoteMessage.data.containsKey("custom")) {

                val message = remoteMessage.data["custom"]
                if (message != null && message != "") {

                    checkNotificationType(message)
                }
            }
        }
    }

    /**
     * Builds and posts the notification for one "custom" payload. Any failure on the way, such as
     * a missing JSON key or a null model from JsonParser, lands in the catch at the end, so no
     * notification appears for that message.
     */
    private fun checkNotificationType(messageBody: String) {

        // Must run before the Preferences reads below, which fetch the prayer push flag and the
        // locale.
        Preferences.getInstance().InitializePreferences(this)

        try {

            val myJsonObject = JSONObject(messageBody)
            val notificationModel = myJsonObject.getJSONObject("a")
            val type = notificationModel.getString("type")
            val data = notificationModel.getString("data")

            // Kept for non-prayer types and for prayer ids other than "1" to "5".
            var mySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val pushNotificationModel: PushNotificationModel? = JsonParser().getPushNotificationModel(data)

            var intent: Intent? = null

            if (type.compareTo(Constants().PUSH_NOTIFICATION_TYPE_Parayer_Time) == 0) {

                // With prayer-time pushes turned off, the message is dropped before any
                // notification work.
                if (!Preferences.getInstance().getPrayerTimesPush()) {

                    return
                }

                intent = Intent(this, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                // A unique action makes this Intent differ under Intent.filterEquals, so
                // getActivity below creates a new PendingIntent instead of updating an earlier one
                // that shares request code 0.
                intent.action = System.currentTimeMillis().toString()

                // The id picks the adhan file (1 ishaa, 2 thohr, 3 asr, 4 maghreb, 5 fagr). A
                // locale of exactly "en" picks the English file and any other locale picks the
                // Arabic one, so id "3" with locale "fr" plays adhan_asr_arabic.
                if (pushNotificationModel!!.id.compareTo("1") == 0) {

                    if (Preferences.getInstance().getApplicationLocale().compareTo("en") == 0) {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_ishaa_english)
                    } else {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_ishaa_arabic)
                    }

                } else if (pushNotificationModel.id.compareTo("2") == 0) {

                    if (Preferences.getInstance().getApplicationLocale().compareTo("en") == 0) {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_thohr_english)
                    } else {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_thohr_arabic)
                    }

                } else if (pushNotificationModel.id.compareTo("3") == 0) {

                    if (Preferences.getInstance().getApplicationLocale().compareTo("en") == 0) {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_asr_english)
                    } else {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_asr_arabic)
                    }

                } else if (pushNotificationModel.id.compareTo("4") == 0) {

                    if (Preferences.getInstance().getApplicationLocale().compareTo("en") == 0) {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_maghreb_english)
                    } else {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_maghreb_arabic)
                    }

                } else if (pushNotificationModel.id.compareTo("5") == 0) {

                    if (Preferences.getInstance().getApplicationLocale().compareTo("en") == 0) {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_fagr_english)
                    } else {
                        mySound = Uri.parse("android.resource://$packageName/" + R.raw.adhan_fagr_arabic)
                    }
                }

            } else {

                intent = Intent(this, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                intent.action = System.currentTimeMillis().toString()
            }

            // Fields that are unset or empty become "" so every extra and the notification text
            // get a String.
            if (!pushNotificationModel!!.isTitleInitialized || pushNotificationModel.title.length <= 0) {

                pushNotificationModel.title = ""
            }

            if (!pushNotificationModel.isBodyInitialized || pushNotificationModel.body.length <= 0) {

                pushNotificationModel.body = ""
            }

            if (!pushNotificationModel.isIdInitialized || pushNotificationModel.id.length <= 0) {

                pushNotificationModel.id = ""
            }

            if (!pushNotificationModel.isTypeInitialized || pushNotificationModel.type.length <= 0) {

                pushNotificationModel.type = ""
            }

            // The body travels only as an extra; the visible notification shows the title.
            intent.putExtra("typeID", pushNotificationModel.id)
            intent.putExtra("notificationType", type)
            intent.putExtra("from", "PushNotification")
            intent.putExtra("NotificationTitle", pushNotificationModel.title)
            intent.putExtra("NotificationBody", pushNotificationModel.body)

            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // A channel keeps the sound it was made with, so each sound gets its own channel.
            val channelId = getString(R.string.default_notification_channel_id) + "_" + mySound.lastPathSegment
            // The content title stays empty while the model title fills both the content text and
            // the expanded big-text view.
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.app_logo)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setContentTitle("")
                    .setContentText(pushNotificationModel.title)
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(pushNotificationModel.title))
                    .setSound(mySound)
                    .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Notification channels exist only from Android O; before that, the builder's setSound
            // decides what plays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val channel = NotificationChannel(channelId,
                        getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH)

                // Configure the notification channel.
                channel.enableLights(true)
                channel.lightColor = ContextCompat.getColor(this, R.color.colorPrimary)

                channel.setSound(
                        mySound,
                        AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                )

                notificationManager.createNotificationChannel(channel)
            }

            // A fixed id makes each new notification replace any earlier one posted with id 550
            // instead of stacking.
            notificationManager.notify(550, notificationBuilder.build())

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Adds the current time in ms, reduced modulo Integer.MAX_VALUE, to a random value from 10000
     * to 999999999 inclusive; the Int sum can wrap to a negative number.
     */
    fun getRandomNumber(): Int {
        val rand = Random()
        val num = (System.currentTimeMillis() % Integer.MAX_VALUE).toInt()
        return num + (rand.nextInt((999999999 - 10000) + 1) + 10000)
    }

    /**
     * A null token is skipped; otherwise it is stored so it can be read later from Preferences.
     */
    override fun onNewToken(refreshedToken: String?) {
        super.onNewToken(refreshedToken)

        Preferences.getInstance().InitializePreferences(this)

        if (refreshedToken != null) {

            Preferences.getInstance().saveUserToken(refreshedToken)
        }
    }
}
