package com.pelnetro.mapUtils

import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LocationHelper.calculateSpeed when the gap between fixes rounds to 0 h or just past it. */
@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private fun fix(lat: Double, sec: Long, mps: Float? = null) = Location("gps").apply {
        latitude = lat; longitude = 31.0; time = sec * 1000; mps?.let { speed = it }
    }

    @Test
    fun calculateSpeed_deviceSpeedOnlyWhenTheGapRoundsToZeroHours() {
        val start = fix(30.0, 0)
        // 17 s rounds to 0.00 h: 5 m/s = 18 km/h, plus 20%; with no device speed, 0
        assertEquals("22", LocationHelper().calculateSpeed(fix(30.001, 17, 5f), start))
        assertEquals("0", LocationHelper().calculateSpeed(fix(30.001, 17), start))
        // 18 s rounds to 0.01 h: 111 m / 0.01 h = 11.1 km/h, plus 20%, the device speed ignored
        assertEquals("13", LocationHelper().calculateSpeed(fix(30.001, 18, 5f), start))
    }
}
