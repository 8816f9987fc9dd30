package com.pelnetro.mapUtils

import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** LocationHelper.calculateSpeed from the distance and time between fixes, or the device speed with no time between them. */
@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private fun fix(lat: Double, sec: Long, mps: Float? = null) = Location("gps").apply {
        latitude = lat; longitude = 31.0; time = sec * 1000; mps?.let { speed = it }
    }

    @Test
    fun calculateSpeed_fromDistanceAndTime_deviceSpeedOnlyWithNoTimeBetween() {
        val start = fix(30.0, 0)
        // 111 m in 20 s is 20 km/h, plus 20%; the device speed is ignored
        assertEquals("24", LocationHelper().calculateSpeed(fix(30.001, 20, 5f), start))
        // No time between the fixes: 5 m/s = 18 km/h, plus 20%; with no device speed, 0
        assertEquals("22", LocationHelper().calculateSpeed(fix(30.001, 0, 5f), start))
        assertEquals("0", LocationHelper().calculateSpeed(fix(30.001, 0), start))
    }
}
