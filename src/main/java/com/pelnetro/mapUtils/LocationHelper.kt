/*
 * Computes the straight distance between two coordinates and a km/h speed estimate from two fixes,
 * and checks location settings so the user can be prompted to enable GPS. Distance comes from
 * Location.distanceTo in meters. The speed method falls back to the fix's own speed, adds a margin
 * and returns a whole-number string. The settings check reports its outcome through the activity's
 * result callback.
 */
package com.pelnetro.mapUtils

import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import android.content.IntentSender
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

class LocationHelper {

    /**
     * Returns meters as computed by Location.distanceTo; the "GPS" provider name only labels the
     * two Location objects.
     */
    fun calculateDistanceBetweenTwoPoints(
            sourceLat: Double,
            sourceLng: Double,
            destinationLat: Double,
            destinationLng: Double): Float {

        val origin = Location("GPS")
        origin.latitude = sourceLat
        origin.longitude = sourceLng

        val destination = Location("GPS")
        destination.latitude = destinationLat
        destination.longitude = destinationLng

        return origin.distanceTo(destination)
    }

    /**
     * myLocation is the newer fix. If its time is not later than lastLocation's, the gap is not
     * positive and the distance is not used. Any exception makes the method return "0".
     */
    fun calculateSpeed(myLocation: Location, lastLocation: Location): String {

        var result = BigDecimal(0.0)
        var speed: String

        try {

            // Milliseconds are converted to hours to 10 decimals, so even a gap of one millisecond
            // counts. 90 s gives 0.025 h.
            val timeSpent = BigDecimal(myLocation.time - lastLocation.time)
                    .divide(BigDecimal(1000).multiply(BigDecimal(60)).multiply(BigDecimal(60)), 10, RoundingMode.HALF_UP)

            if (timeSpent > BigDecimal(0)) {

                val distanceMTR = BigDecimal(myLocation.distanceTo(lastLocation).toDouble())
                // Meters per hour divided by 1000 gives km/h. E.g. 500 m / 0.025 h = 20000.00,
                // giving 20.00 km/h.
                result = distanceMTR.divide(timeSpent, 2, RoundingMode.HALF_UP)
                        .divide(BigDecimal(1000), 2, RoundingMode.HALF_UP)
            }

            // When result still holds its initial zero, the fix's own speed in m/s is multiplied
            // by 3.60 to get km/h, e.g. 5 m/s gives 18.00.
            if (result == BigDecimal(0) && myLocation.hasSpeed()) {

                result = BigDecimal(myLocation.speed.toDouble())
                        .multiply(BigDecimal(60)
                                .multiply(BigDecimal(60))
                                .divide(BigDecimal(1000), 2, RoundingMode.HALF_UP))
            }

            if (result != BigDecimal(0)) {

                // This adds 20%, e.g. 20.00 becomes 24.000 and then "24".
                result = result.add(result.multiply(BigDecimal(0.2)))
            }

            // Rounds to the nearest whole km/h, e.g. 24.5 gives "25".
            speed = result.toDouble().roundToInt().toString()

        } catch (e: Exception) {
            e.printStackTrace()
            speed = "0"
        }

        return speed

    }

    /**
     * isPopupGPSShown lets the caller avoid raising the settings dialog again; this method never
     * changes it.
     */
    fun turnGPSOn(mLocationRequest: LocationRequest, activity: AppCompatActivity, isPopupGPSShown: Boolean) {

        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
        val task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())

        task.addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse> {

            override fun onComplete(task: Task<LocationSettingsResponse>) {

                try {

                    // getResult throws ApiException when the current settings do not satisfy the
                    // request; on success nothing further happens.
                    val response = task.getResult(ApiException::class.java)
                } catch (exception: ApiException) {

                    when (exception.statusCode) {

                        // Only a resolvable failure is handled; other status codes, such as
                        // settings change unavailable, are ignored.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {

                            if (!isPopupGPSShown) {

                                val resolvable = exception as ResolvableApiException
                                // The outcome of the system dialog reaches the activity's
                                // onActivityResult with request code 1000.
                                resolvable.startResolutionForResult(activity, 1000)

                            }

                        } catch (e: IntentSender.SendIntentException) {
                            // Ignore the error.
                        } catch (e: ClassCastException) {
                            // Ignore, should be an impossible error.
                        }

                    }
                }

            }
        })
    }

}
