/*
 * Drives MainActivity and UpdateLocationService under Robolectric with shadowed location, media,
 * notification and job services. setUp saves four place types and seven alarms whose sound URLs
 * come from base. open() grants location, sets GPS and a last-known fix, builds the activity,
 * checks it asked for UpdateLocationService and starts that service by hand, since Robolectric
 * only records startService calls. feed() pushes further fixes and idles the main looper so they
 * reach the screen, and played() reads which alarm the activity's MediaPlayer is playing, so most
 * tests call open() before feed() or any alarm check.
 */
package com.pelnetro

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.os.Looper
import android.view.View
import androidx.core.app.JobIntentService
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.pelnetro.mapUtils.geofencing.GeofenceBroadcastReceiver
import com.pelnetro.services.GeofenceTransitionsIntentService
import com.pelnetro.services.UpdateLocationService
import com.pelnetro.util.Constants
import com.pelnetro.util.Preferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** Jobs 4, 5, 7, 8 and 9: the driving screen with UpdateLocationService and the Play services stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val lm get() = app.getSystemService(LocationManager::class.java)
    private lateinit var main: MainActivity

    /**
     * Prefix of every alarm sound URL; the seat-belt test points it at a MockWebServer and calls
     * save() again before opening.
     */
    private var base = "http://127.0.0.1:1/"
    private fun url(id: Int) = "${base}a$id.wav"

    @Before
    fun setUp() {
        Host.prepare()
        save()
        // Every data source gets media info with a 1000 ms duration; ShadowMediaPlayer rejects a
        // data source it has no info for, so no alarm could start otherwise.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    private fun save() {
        // Place type n (1 to 4) holds one place pn at latitude 30 + n × 0.01 and longitude 31.0,
        // so the places sit about 1.1 km apart, north of the 30.0 start fix.
        val types = (1..4).joinToString(",") {
            """{"id":"$it","name":"t$it","places":[{"id":"p$it","lat":"${30 + it * 0.01}","long":"31.0","name":"n$it","type":"$it"}]}"""
        }
        // The tests listen for alarm ids 1 and 2 on speed, 5 on entering a fence and 8 when the
        // screen opens; each id's sound is url(id).
        val alarms = listOf(1, 2, 3, 4, 5, 8, 9).joinToString(",") { """{"id":"$it","alarms":[{"sound":"${url(it)}"}]}""" }
        Preferences.getInstance().saveParentResponseModel("""{"types":[$types],"alarms":[$alarms]}""")
    }

    /**
     * Fix times start at 1,000,000 ms and step by whole seconds, so fix(30.0, 10) is stamped
     * 1,010,000 ms.
     */
    private fun fix(lat: Double, sec: Long, lng: Double = 31.0) = Location(GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; time = 1_000_000L + sec * 1000; accuracy = 5f
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(gps: Boolean = true) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, gps)
        // This fix at 30.0 N, time 0, is the previous point for the first feed(), so the speed and
        // bearing the tests expect are worked out against it.
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, fix(30.0, 0))
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(UpdateLocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // Flags 0 and start id 1; without this call the service never runs and no fix reaches the
        // screen.
        Robolectric.buildService(UpdateLocationService::class.java).create().startCommand(0, 1)
        idle()
    }

    private fun feed(lat: Double, sec: Long, lng: Double = 31.0) {
        shadowOf(lm).simulateLocation(fix(lat, sec, lng)); idle()
    }

    /** The data source of the alarm playing now, or null. */
    private fun played() = main.mMediaPlayer?.takeIf { it.isPlaying }?.let { shadowOf(it).dataSource }
    private fun src(id: Int) = DataSource.toDataSource(url(id))
    private fun mute() = main.binding.ivMuteMainActivity.performClick()
    private fun icon(m: Marker) = m.icon.resourceId
    private fun user() = main.map!!.markers.single { icon(it) == R.drawable.marker_user_triangle }.position
    private fun target() = main.map!!.cameraPosition.target

    @Test
    fun markerAndCameraFollowFixes_gestureStops_myLocationResumes() {
        open()
        // A move of 0.001° due east of the last-known fix, so the camera is expected to face
        // bearing 90.
        feed(30.0, 10, 31.001)
        assertEquals(LatLng(30.0, 31.001), user())
        assertEquals(LatLng(30.0, 31.001), target())
        assertEquals(90f, main.map!!.cameraPosition.bearing, 0.5f)
        // A gesture ends following: the speed bubble hides, the my-location button shows, and the
        // next fix moves only the marker while the camera stays at (1, 1).
        main.map!!.moveCameraByGesture(CameraUpdateFactory.newLatLng(LatLng(1.0, 1.0)))
        assertEquals(View.GONE, main.binding.tvSpeedMainActivity.visibility)
        assertEquals(View.VISIBLE, main.binding.ivMyLocationMainActivity.visibility)
        feed(30.002, 20)
        assertEquals(LatLng(30.002, 31.0), user())
        assertEquals(LatLng(1.0, 1.0), target())
        main.binding.ivMyLocationMainActivity.performClick()
        assertEquals(LatLng(30.002, 31.0), target())
    }

    @Test
    fun permissionRefusedShowsToast_gpsOffAsksForSettings() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(shadowOf(app).nextStartedService)
        main.onRequestPermissionsResult(500, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(main.getString(R.string.decline_permision_location_messsage), ShadowToast.getTextOfLatestToast())
        open(gps = false)
        // With GPS off the activity is expected to ask for settings through an IntentSender
        // request with code 1000.
        assertEquals(1000, shadowOf(main).lastIntentSenderRequest.requestCode)
    }

    @Test
    fun serviceKeepsOneLocationStreamAndEndsItOnDestroy() {
        fun gpsStatus(status: String) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_Changed).putExtra("GPSStatus", status))
            idle()
        }
        val service = Robolectric.buildService(UpdateLocationService::class.java).create().startCommand(0, 1)
        // Status "2" arrives before the permission is granted; the two "1"s after it must leave
        // exactly one GPS request, so a repeat does not register again.
        gpsStatus("2")
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        gpsStatus("1")
        gpsStatus("1")
        assertEquals(1, shadowOf(lm).getLocationRequests(GPS_PROVIDER).size)
        service.destroy()
        assertEquals(0, shadowOf(lm).getLocationRequests(GPS_PROVIDER).size)
    }

    @Test
    fun speedFromTwoFixesShownGreen() {
        open()
        // 0.0045° of latitude is about 500 m; over the 90 s since the last-known fix that is 20
        // km/h, and adding 20 % gives the 24 shown.
        feed(30.0045, 90)
        assertEquals("24", main.binding.tvSpeedMainActivity.text.toString())
        assertEquals(R.drawable.circle_green_normal_speed, shadowOf(main.binding.layoutSpeedMainActivity.background).createdFromResId)
        assertEquals(ContextCompat.getColor(main, R.color.white), main.binding.tvSpeedMainActivity.currentTextColor)
    }

    @Test
    fun speedColourAndAlarmsAtTheLimit() {
        open()
        // Each pair is a speed and the alarm id expected, null for none: 36 stays green and
        // silent, 37 and 40 turn red with alarm 2, and 41 switches to alarm 1. The speed string
        // doubles as the assertion message.
        for ((speed, alarm) in listOf("36" to null, "37" to 2, "40" to 2, "41" to 1)) {
            // Muting first stops the previous row's alarm, so played() reflects only this speed.
            mute()
            main.setCurrentSpeed(speed); idle()
            val red = alarm != null
            assertEquals(speed, alarm?.let { src(it) }, played())
            assertEquals(speed, if (red) R.drawable.circle_view_yellow_red_stroke else R.drawable.circle_green_normal_speed,
                shadowOf(main.binding.layoutSpeedMainActivity.background).createdFromResId)
            assertEquals(ContextCompat.getColor(main, if (red) R.color.red else R.color.white), main.binding.tvSpeedMainActivity.currentTextColor)
        }
        Preferences.getInstance().saveSpeedAlarmsVoice(false)
        mute()
        main.setCurrentSpeed("50"); idle()
        assertNull(played())
    }

    /** The host's part of JobScheduler: runs the recorded job's work, the intent the fence fired, and returns its transition. */
    private fun runGeofenceWork(): Int {
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        // single() fails unless exactly one job is pending, so each call checks one fence
        // transition.
        assertEquals(GeofenceTransitionsIntentService::class.java.name, scheduler.allPendingJobs.single().service.className)
        scheduler.cancelAll()
        // The newest broadcast aimed at GeofenceBroadcastReceiver carries the fence event;
        // clearing the list keeps the next call from picking it again.
        val fired = shadowOf(app).broadcastIntents.last { it.component?.className == GeofenceBroadcastReceiver::class.java.name }
        shadowOf(app).clearBroadcastIntents()
        val service = Robolectric.buildService(GeofenceTransitionsIntentService::class.java).create().get()
        // onHandleWork is protected, so it is invoked by reflection on a created service rather
        // than having the scheduler run the job.
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }.invoke(service, fired)
        idle()
        return GeofencingEvent.fromIntent(fired).geofenceTransition
    }

    @Test
    fun placeMarkersByType_enteringAFencePlaysItsAlarm() {
        open()
        val icons = main.map!!.markers.filter { it.tag != null }.associate { it.tag to icon(it) }
        assertEquals(mapOf("p1" to R.drawable.mousqe_pin, "p2" to R.drawable.bus_pin, "p3" to R.drawable.parking_pin,
            "p4" to R.drawable.pin_rounded_circle_green_icon), icons)
        mute()
        // 30.031 is 0.001° north of p3. Fixes 600 s apart keep speed low: about 3.4 km in 600 s is
        // 21 km/h, near 25 with the 20 % added, under the 37 where speed alarms start, so only the
        // fence alarm can play.
        feed(30.031, 600)
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, runGeofenceWork())
        assertEquals(src(5), played())
        mute()
        feed(30.0, 1200)
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, runGeofenceWork())
        assertNull(played())
        // With place alarm voice off, entering p1's fence still gives an enter event but no sound.
        Preferences.getInstance().savePlacesAlarmsVoice(false)
        feed(30.01, 1800)
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, runGeofenceWork())
        assertNull(played())
    }

    @Test
    fun seatBeltAlarmOnOpenThroughTheCache_muteStopsIt() {
        val server = MockWebServer()
        // Alarm 8's file is served once by the mock server; base and save() follow so its URL
        // points there.
        server.enqueue(MockResponse().setBody("RIFF"))
        base = server.url("/").toString()
        save()
        open()
        // The first open plays the network URL because the file is not cached yet.
        assertEquals(src(8), played())
        assertEquals("/a8.wav", server.takeRequest(10, TimeUnit.SECONDS)?.path)
        server.shutdown()
        val proxy = (app as MyApplication).getProxy(app)
        // The download runs off the main thread, so the test idles until the file exists; the
        // server is already down, so the second open can only use the cache.
        assertTrue(Host.idleUntil { proxy.isCached(url(8)) })
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(DataSource.toDataSource(proxy.getProxyUrl(url(8))), played())
        assertEquals(View.VISIBLE, main.binding.ivMuteMainActivity.visibility)
        mute()
        assertNull(played())
        assertEquals(View.GONE, main.binding.ivMuteMainActivity.visibility)
    }

    @Test
    fun notificationWhilePaused_serviceStoppedOnDestroy() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Pausing posts notification 52525 with the running text; resuming cancels it, and only
        // the full teardown stops the service.
        controller.pause()
        assertEquals(app.getString(R.string.running_tap_to_open_), notifications.getNotification(52525)?.extras?.getString("android.text"))
        controller.resume()
        assertNull(notifications.getNotification(52525))
        controller.pause().stop().destroy()
        assertEquals(UpdateLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
