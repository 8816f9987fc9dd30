/*
 * Each test calls one helper on its own; SettingsActivity is built only for its display size, and
 * the default locale, global to the JVM, is restored in finally.
 */
package com.pelnetro.util

import android.graphics.Point
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelnetro.R
import com.pelnetro.SettingsActivity
import com.pelnetro.mapUtils.LatLngInterpolator
import com.pelnetro.mapUtils.MarkerAnimation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.Locale

/** The public helpers that no screen calls. */
@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    /**
     * Compares latitude and longitude separately within eps, 1e-6 degrees unless given.
     */
    private fun near(want: LatLng, got: LatLng, eps: Double = 1e-6) {
        assertEquals(want.latitude, got.latitude, eps); assertEquals(want.longitude, got.longitude, eps)
    }

    @Test
    fun emailValidatorAcceptsAndRefuses() {
        val v = EmailValidator.instance
        assertTrue(v.validate("first+tag.last@mail-host.example.com"))
        for (bad in listOf("plain", "a@host", "a b@x.com", "a@x.c", "@x.com")) assertFalse(bad, v.validate(bad))
    }

    @Test
    fun decimalFormatUsesTwoDecimalsAndDotInAnyLocale() {
        val old = Locale.getDefault()
        try {
            for (l in listOf(Locale("ar"), Locale.GERMANY)) {
                Locale.setDefault(l)
                // 1234.567 rounds to 1234.57; German would otherwise write a comma, so the dot
                // must hold in every locale.
                assertEquals("1234.57", MathUtils().getDecimalFormat(1234.567))
                assertEquals("3.00", MathUtils().getDecimalFormat(3.0))
            }
        } finally { Locale.setDefault(old) }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun screenSizesFollowDisplayWidthAndDensity() {
        val u = ScreenSizeUtils()
        // xxhdpi has density 3, so 25 dp is 75 px.
        assertEquals(75f, u.convertDpToPixel(25f))
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val size = Point().also { a.windowManager.defaultDisplay.getSize(it) }
        // With true, 75 px is taken from the display width before dividing, so a 1080 px width
        // would give 502.5; with false the width is only divided.
        assertEquals((size.x - 75) / 2.0, u.getItemWidth(a, 2.0, true), 1e-9)
        assertEquals(size.x / 3.0, u.getItemWidth(a, 3.0, false), 1e-9)
    }

    @Test
    fun contextWrapperAppliesLocale() {
        val ctx = RuntimeEnvironment.getApplication()
        val wrapped = ContextWrapper(ctx).wrap(ctx, Locale("en"))
        assertEquals(Locale("en"), wrapped.resources.configuration.locales[0])
        assertEquals("This feature requires login", wrapped.getString(R.string.this_feature_required_login))
    }

    @Test
    fun sphericalInterpolationEndsAndGreatCircleMidpoint() {
        val s = LatLngInterpolator.Spherical()
        val a = LatLng(10.0, 20.0); val b = LatLng(-30.0, 60.0)
        near(a, s.interpolate(0f, a, b)); near(b, s.interpolate(1f, a, b))
        near(LatLng(0.0, 45.0), s.interpolate(0.5f, LatLng(0.0, 0.0), LatLng(0.0, 90.0)))
        // (-10, -160) is a's antipode, where no single great circle joins the points; halfway, the
        // test expects a back.
        near(a, s.interpolate(0.5f, a, LatLng(-10.0, -160.0)))
    }

    @Test
    fun markerAnimationReachesFinalPositionAfterTwoSeconds() {
        val marker = Marker(MarkerOptions().position(LatLng(0.0, 0.0)), ArrayList<Marker>())
        val to = LatLng(0.0, 10.0)
        MarkerAnimation().animateMarkerToGB(marker, to, LatLngInterpolator.Spherical())
        // After 1 s the longitude should be near 5, half of the 10 degrees; after 2.1 s in all the
        // marker must be at its target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(5.0, marker.position.longitude, 0.5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        near(to, marker.position, 1e-3)
    }
}
