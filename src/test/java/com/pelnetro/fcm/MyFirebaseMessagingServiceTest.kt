/*
 * Calls MyFirebaseMessagingService directly with data messages whose custom value is JSON built by
 * msg(). push() cancels every notification first, so a null from notification id 550 means this
 * message posted nothing, and sound() reads the sound of the channel the notification was posted
 * on.
 */
package com.pelnetro.fcm

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.pelnetro.R
import com.pelnetro.util.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** `custom` data messages become notification 550; prayer pushes pick the adhan; tokens are saved. */
@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }
    private val nm by lazy { service.getSystemService(NotificationManager::class.java)!! }
    private val prefs get() = Preferences.getInstance()

    /**
     * For example msg("1", d) gives {"a":{"type":"1","data":d}}, with d kept as a string inside.
     */
    private fun msg(type: String, data: String) =
        JSONObject().put("a", JSONObject().put("type", type).put("data", data)).toString()

    private fun push(custom: String): Notification? {
        nm.cancelAll()
        service.onMessageReceived(RemoteMessage(mapOf("custom" to custom)))
        return shadowOf(nm).getNotification(550)
    }

    private fun sound(custom: String) = push(custom)?.let { nm.getNotificationChannel(it.channelId).sound }

    private fun raw(id: Int) = Uri.parse("android.resource://com.pelnetro/$id")

    @Test fun customMessagePostsTitleAndMalformedPostsNothing() {
        val n = push(msg("3", """{"id":"9","title":"Sale","body":"B"}"""))!!
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Unparsable JSON, and an a object without data, must both post nothing.
        assertNull(push("{not json"))
        assertNull(push("""{"a":{"type":"3"}}"""))
    }

    private val thohr = msg("1", """{"id":"2","title":"Dhuhr"}""")

    /** A later prayer push plays its own adhan, not the one the first push's channel was made with. */
    @Test fun prayerPushPicksArabicAdhanAndHonoursSwitch() {
        assertEquals(raw(R.raw.adhan_thohr_arabic), sound(thohr))
        assertEquals(raw(R.raw.adhan_ishaa_arabic), sound(msg("1", """{"id":"1","title":"Isha"}""")))
        // With prayer pushes switched off, the same Dhuhr push posts nothing.
        prefs.savePrayerTimesPush(false)
        assertNull(push(thohr))
    }

    @Test fun prayerPushPicksEnglishAdhanForEnglish() {
        prefs.SaveApplicationLocale("en")
        assertEquals(raw(R.raw.adhan_thohr_english), sound(thohr))
    }

    @Test fun newTokenIsSaved() {
        service.onNewToken("abc")
        assertEquals("abc", prefs.getUserToken())
    }
}
