/*
 * Checks the street name and speed limit shown on MainActivity. The Street shadow makes every
 * Geocoder lookup return the street set by fix(), and the Overpass base URL comes from the
 * pelnetro.overpassUrl property, pointed at a MockWebServer. setUp builds the activity, counts
 * UpdatePlaceNameSpeed broadcasts in updates and starts UpdateLocationService by hand, since
 * Robolectric only records its start. fix() sets the street before simulating the location, so the
 * lookup for that fix sees it.
 */
package com.pelnetro.mapUtils

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnetro.Host
import com.pelnetro.MainActivity
import com.pelnetro.services.UpdateLocationService
import com.pelnetro.util.Constants
import com.pelnetro.util.Preferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The street's OpenStreetMap limit reaches the driving screen through UpdateLocationService. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoadSpeedHelperTest.Street::class])
class RoadSpeedHelperTest {

    /** Geocoder answering every point with [name]; Robolectric's ShadowGeocoder keeps its list per instance. */
    @Implements(Geocoder::class)
    class Street {
        /**
         * Held in the companion so fix() can set it without reaching the Geocoder instance the app
         * creates.
         */
        companion object { var name = "" }

        @Implementation
        fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
            listOf(Address(Locale.US).apply { thoroughfare = name })
    }

    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private var updates = 0

    @Before
    fun setUp() {
        Host.prepare()
        System.setProperty("pelnetro.overpassUrl", server.url("/").toString())
        // Empty types and alarms, so no place markers or alarm sounds are involved.
        Preferences.getInstance().saveParentResponseModel("{\"settings\":{},\"types\":[],\"alarms\":[]}")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { updates++ }
        }, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_UpdatePlaceNameSpeed))
        Robolectric.buildService(UpdateLocationService::class.java).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        System.clearProperty("pelnetro.overpassUrl")
        server.shutdown()
    }

    private fun fix(street: String, lat: Double, lng: Double, time: Long) {
        Street.name = street
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location("gps").apply { latitude = lat; longitude = lng; this.time = time })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun name() = main.binding.tvStreetNameMainActivity.text.toString()
    private fun limit() = main.binding.tvStreetSpeedLimitMainActivity.text.toString()

    @Test
    fun streetLimitIsAskedOncePerStreetAndShown() {
        server.enqueue(MockResponse().setBody(
            "{\"elements\":[{\"id\":\"1\",\"type\":\"way\",\"tags\":{\"highway\":\"primary\",\"maxspeed\":\"80\"}}]}"))
        fix("King Fahd Road", 24.5, 46.25, 1000)
        assertTrue(Host.idleUntil { limit().startsWith("80") })
        assertTrue(name(), name().contains("King Fahd Road"))
        // The request goes to the interpreter path with the query in data, and the query text is
        // expected to contain the fix as ",24.5,46.25)".
        val asked = server.takeRequest().requestUrl
        assertEquals("/interpreter", asked.encodedPath())
        assertTrue(asked.queryParameter("data"), asked.queryParameter("data")!!.contains(",24.5,46.25)"))

        // A second fix on the same street, about 0.0001° away, must not send a new request within
        // 500 ms, and the limit stays 80.
        fix("King Fahd Road", 24.5001, 46.2501, 2000)
        assertFalse(Host.idleUntil(500) { server.requestCount > 1 })
        assertTrue(limit().startsWith("80"))
    }

    @Test
    fun answerWithoutWayKeepsLimit() {
        // An answer with no elements; the shown limit is expected to stay at its earlier 40.
        server.enqueue(MockResponse().setBody("{\"elements\":[]}"))
        fix("Olaya Street", 24.5, 46.25, 1000)
        // Waits for two UpdatePlaceNameSpeed broadcasts before checking, since this answer brings
        // no new limit to wait on.
        assertTrue(Host.idleUntil { updates == 2 })
        assertTrue(limit(), limit().startsWith("40"))
        assertTrue(name(), name().contains("Olaya Street"))
    }
}
