/*
 * Gives the point a fraction of the way between two coordinates along the great circle joining
 * them, using spherical linear interpolation. Spherical converts both points to radians and gets
 * the central angle between them with a haversine formula. It then blends their 3D unit vectors by
 * sine weights and converts the result back to latitude and longitude.
 */
package com.pelnetro.mapUtils

import com.google.android.gms.maps.model.LatLng

interface LatLngInterpolator {

    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    class Spherical : LatLngInterpolator {

        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {

            val fromLat = Math.toRadians(a.latitude)
            val fromLng = Math.toRadians(a.longitude)
            val toLat = Math.toRadians(b.latitude)
            val toLng = Math.toRadians(b.longitude)
            val cosFromLat = Math.cos(fromLat)
            val cosToLat = Math.cos(toLat)

            val angle = computeAngleBetween(fromLat, fromLng, toLat, toLng)
            val sinAngle = Math.sin(angle)

            // For nearly coincident or nearly antipodal points sin(angle) nears zero, so the
            // coefficients would divide by almost zero; a is returned instead.
            if (sinAngle < 1E-6) {
                return a
            }

            // The weight of a.
            val remainingFraction = (1 - fraction).toDouble()
            // Fraction 0 gives coeff0 1 and coeff1 0, returning a; 0.5 weights both ends equally.
            val coeff0 = Math.sin(remainingFraction * angle) / sinAngle
            val coeff1 = Math.sin(fraction * angle) / sinAngle

            val x = coeff0 * cosFromLat * Math.cos(fromLng) + coeff1 * cosToLat * Math.cos(toLng)
            val y = coeff0 * cosFromLat * Math.sin(fromLng) + coeff1 * cosToLat * Math.sin(toLng)

            val lat = Math.atan2(coeff0 * Math.sin(fromLat) + coeff1 * Math.sin(toLat), Math.sqrt(x * x + y * y))
            val lng = Math.atan2(y, x)

            return LatLng(Math.toDegrees(lat), Math.toDegrees(lng))


        }

        private fun computeAngleBetween(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): Double {

            val dLat = fromLat - toLat
            val dLng = fromLng - toLng
            return 2f * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2.0) + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(dLng / 2), 2.0)))

        }
    }
}
