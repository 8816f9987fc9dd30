/*
 * Moves a map marker from its current position to a target over two seconds with
 * accelerate-decelerate easing. A Handler re-runs the step about every 16 ms, each time placing
 * the marker at the eased fraction by the given interpolator.
 */
package com.pelnetro.mapUtils

import android.os.Handler
import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class MarkerAnimation {

    fun animateMarkerToGB(marker: Marker, finalPosition: LatLng, latLngInterpolator: LatLngInterpolator) {

        val startPosition = marker.position
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, normally the main thread that owns the map.
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val interpolator = AccelerateDecelerateInterpolator()
        val durationInMs = 2000f

        handler.post(object : Runnable {

            var elapsed: Long = 0
            var t: Float = 0f
            var v: Float = 0f

            override fun run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start
                t = elapsed / durationInMs
                // E.g. 1000 ms elapsed gives t 0.5 and v 0.5; the first frame with t of 1 or more
                // posts no further step.
                v = interpolator.getInterpolation(t)

                marker.position = latLngInterpolator.interpolate(v, startPosition, finalPosition)

                // Repeat till progress is complete.
                if (t < 1) {

                    // Post again 16ms later.
                    handler.postDelayed(this, 16)
                }

            }
        })

    }

}
