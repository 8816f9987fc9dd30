/*
 * Drives the add-place flow and the settings screen in Robolectric. A MockWebServer's /api/ URL
 * goes into "pelnetro.baseUrl", so ConnectionHandler posts there. setUp saves app data with two
 * place types, which the type sheet lists and the request sends by id.
 */
package com.pelnetro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.pelnetro.util.Constants
import com.pelnetro.util.Preferences
import com.pelnetro.view.sub.BottomSheetPlaceTypeFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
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
import org.robolectric.shadows.ShadowToast

/** Adding a place (Main -> map picker -> form -> `place/store`) and the settings screen. */
@RunWith(RobolectricTestRunner::class)
class AddPlaceTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, port and
     * response queue.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Preferences.getInstance()

    @Before
    fun setUp() {
        Host.prepare()
        // These types fix what pickType expects: row 0 is Saher with id "1", and row 1 is Hospital
        // with id "4".
        prefs.saveParentResponseModel("""{"settings":{},"types":[{"id":"1","name":"Saher"},{"id":"4","name":"Hospital"}],"alarms":[]}""")
        server.start()
        // Set after start, because url() needs the bound port; ConnectionHandler reads the
        // property on each post.
        System.setProperty("pelnetro.baseUrl", server.url("/api/").toString())
    }

    @After
    fun tearDown() {
        // Cleared so later tests do not post to a server that has been shut down.
        System.clearProperty("pelnetro.baseUrl")
        server.shutdown()
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The default intent carries the coordinates as string extras, in the same form the map picker
     * sends them.
     */
    private fun addPlace(i: Intent = Intent(app, AddPlaceActivity::class.java).putExtra("latitude", "1.5").putExtra("longitude", "2.5")) =
        Robolectric.buildActivity(AddPlaceActivity::class.java, i).setup().get()

    /** Taps the type field, then row [row] of the sheet; returns whether the sheet closed. */
    private fun pickType(a: AddPlaceActivity, row: Int): Boolean {
        a.binding.edtextSelectTypeAddPlaceActivity.performClick()
        // The sheet is added through the fragment manager on a later looper pass, so the main
        // looper runs until it appears.
        Host.idleUntil { a.supportFragmentManager.fragments.any { it is BottomSheetPlaceTypeFragment } }
        val sheet = a.supportFragmentManager.fragments.filterIsInstance<BottomSheetPlaceTypeFragment>().single()
        val list = sheet.requireView() as RecyclerView
        // RecyclerView creates row views only during layout; measuring and laying it out at 1000
        // by 1000 makes both rows exist as children 0 and 1.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(listOf("Saher", "Hospital"), (0..1).map { list.getChildAt(it)!!.findViewById<TextView>(R.id.tvBottomSheetItem)!!.text.toString() })
        // Taps the row's container view.
        list.getChildAt(row)!!.findViewById<android.view.View>(R.id.layoutBottomSheetItem)!!.performClick()
        // Waits at most 2 seconds; false means the sheet was still added.
        return Host.idleUntil(2000) { !sheet.isAdded }
    }

    @Test
    fun addPlaceFromMainThroughMapAndForm() {
        val main = main()
        // With no user saved, this tap is expected only to show the login-required toast.
        main.baseBinding.tvAddPlaceActionBar.performClick()
        assertEquals(app.getString(R.string.this_feature_required_login), ShadowToast.getTextOfLatestToast())
        // Once a user id and token are saved, the same tap must start the map picker.
        prefs.saveUserID("7"); prefs.saveAPIToken("T")
        main.baseBinding.tvAddPlaceActionBar.performClick()
        val toChoose = shadowOf(main).nextStartedActivity
        assertEquals(ChoosePlaceLocationOnMapActivity::class.java.name, toChoose.component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Grants location and gives GPS a last fix of 24.5, 46.25, which the picker is expected to
        // centre its camera on.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.5; longitude = 46.25 })
        val choose = Robolectric.buildActivity(ChoosePlaceLocationOnMapActivity::class.java, toChoose).setup().get()
        assertTrue(Host.idleUntil { choose.map?.cameraPosition?.target?.latitude == 24.5 })
        choose.binding.tvSelectChoosePlaceLocationOnMapActivity.performClick()
        val forResult = shadowOf(choose).nextStartedActivityForResult
        // The picker must start the form for a result with requestCodeAddNewPlace, passing the
        // camera target as string extras; "24.5/46.25" joins them.
        assertEquals(Constants().requestCodeAddNewPlace, forResult.requestCode)
        assertEquals("24.5/46.25", forResult.intent.getStringExtra("latitude") + "/" + forResult.intent.getStringExtra("longitude"))

        // The form is built from the picker's own intent, so its coordinates flow into the request
        // body.
        val add = addPlace(forResult.intent)
        assertTrue(pickType(add, 1))
        assertEquals("Hospital", add.binding.edtextSelectTypeAddPlaceActivity.text.toString())
        add.binding.edtextNameAddPlaceActivity.setText("City Hospital")
        // Queued before the tap, so the post has an answer waiting.
        server.enqueue(MockResponse().setBody("""{"action":"stored"}"""))
        add.binding.tvAddAddPlaceActivity.performClick()
        // Blocks until the post reaches the server.
        val req = server.takeRequest()
        assertTrue(req.path!!.endsWith("/api/place/store"))
        // The token is sent as the whole Authorization header, with no scheme before it.
        assertEquals("T", req.getHeader("Authorization"))
        val body = req.body.readUtf8()
        for ((k, v) in listOf("lat" to "24.5", "long" to "46.25", "type" to "4", "name" to "City Hospital"))
            // Matches one multipart part: its name header, any further header lines, a blank line,
            // then exactly the value. For example, type must be "4", Hospital's id, not its name.
            assertTrue(k, Regex("name=\"$k\"(\r\n[^\r\n]+)*\r\n\r\n$v\r\n").containsMatchIn(body))
        assertTrue(Host.idleUntil { add.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertTrue(shadowOf(add).resultIntent.getBooleanExtra("isAdded", false))
        // Handing the form's result back to the picker is expected to finish the picker too.
        shadowOf(choose).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(add).resultIntent)
        assertTrue(choose.isFinishing)
    }

    /** The map picker ignores a tap before its map is ready, keeps the user's point across re-runs and stops, and holds one location request only while shown. */
    @Test
    fun mapPickerKeepsThePointAcrossReRunsAndStops() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.5; longitude = 46.25 })
        // Only create() has run, so the map is not ready and the select tap must start nothing.
        val controller = Robolectric.buildActivity(ChoosePlaceLocationOnMapActivity::class.java).create()
        val choose = controller.get()
        choose.binding.tvSelectChoosePlaceLocationOnMapActivity.performClick()
        assertNull(shadowOf(choose).nextStartedActivity)
        controller.start().postCreate(null).resume().visible()
        assertTrue(Host.idleUntil { choose.map?.cameraPosition?.target?.latitude == 24.5 })
        val point = LatLng(24.4, 46.3)
        // Moves the camera to 24.4, 46.3 as a user gesture would.
        choose.map!!.moveCameraByGesture(CameraUpdateFactory.newLatLng(point))
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        // Clears the GPS fix and broadcasts a GPS status change to rerun the location lookup; the
        // camera must stay on the user's point.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_Changed).putExtra("GPSStatus", "1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(point, choose.map!!.cameraPosition.target)
        // Exactly one GPS request while shown, none after pause and stop, and one again after
        // resume, with the point still kept.
        assertEquals(1, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        controller.pause().stop()
        assertEquals(0, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(point, choose.map!!.cameraPosition.target)
        assertEquals(1, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }

    @Test
    fun addPlaceRefusesMissingTypeOrNameAndShowsServerError() {
        val add = addPlace()
        // With the form empty, the type check comes first and shows a toast.
        add.binding.tvAddAddPlaceActivity.performClick()
        assertEquals(app.getString(R.string.please_select_place_type), ShadowToast.getTextOfLatestToast())
        pickType(add, 0)
        add.binding.tvAddAddPlaceActivity.performClick()
        // With a type but no name, the error is set on the name field rather than shown as a
        // toast.
        assertEquals(app.getString(R.string.please_enter_place_name), add.binding.edtextNameAddPlaceActivity.error.toString())
        // Neither refusal may send a request.
        assertEquals(0, server.requestCount)
        add.binding.edtextNameAddPlaceActivity.setText("Cam")
        // ConnectionHandler passes a non-2xx body to onFailureConnection; the form is expected to
        // show "X" from it in a snackbar and stay open.
        server.enqueue(MockResponse().setResponseCode(422).setBody("""{"error":"X"}"""))
        add.binding.tvAddAddPlaceActivity.performClick()
        assertTrue(Host.idleUntil {
            add.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "X"
        })
        assertTrue(!add.isFinishing)
    }

    @Test
    fun settingsOpenFromMainSaveEachSwitchAndShowSavedValues() {
        // Places alarms are saved off beforehand; the other two keep their defaults, which are
        // expected to be true.
        prefs.savePlacesAlarmsVoice(false)
        val main = main()
        main.baseBinding.tvSettingsActionBar.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // Both helpers list speed, places and notifications in the same order, so indexes match.
        fun saved() = listOf(prefs.getSpeedAlarmsVoice(), prefs.getPlacesAlarmsVoice(), prefs.getPrayerTimesPush())
        fun shown(s: SettingsActivity) = s.binding.run {
            listOf(checkboxEnableSpeedAlarmsSettingsActivity, checkboxEnablePlacesAlarmsSettingsActivity, checkboxEnableNotificationsSettingsActivity)
        }
        val s = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        assertEquals(listOf(true, false, true), shown(s).map { it.isChecked })
        // Each tap saves at once. Switch 0 turns speed off, giving false, false, true. Switch 1
        // turns places on, giving false, true, true. Switch 2 tapped twice turns notifications off
        // and then on again.
        val expected = listOf(listOf(false, false, true), listOf(false, true, true), listOf(false, true, false), listOf(false, true, true))
        for ((i, want) in listOf(0, 1, 2, 2).zip(expected)) {
            shown(s)[i].performClick()
            assertEquals(want, saved())
        }
        // A fresh screen with no intent must show the last saved values.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(listOf(false, true, true), shown(again).map { it.isChecked })
    }
}
