package com.pelnetro.util

import android.app.Activity
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics
import com.pelnetro.BaseActivity

class ScreenSizeUtils {
    fun getScreenResolution(activity: Activity): IntArray {
        // These defaults are returned if reading the display throws, since the exception is
        // swallowed.
        var width = 500
        var height = 960
        try {
            val display = activity.getWindowManager().getDefaultDisplay()
            var size = Point()
            display.getSize(size)
            width = size.x
            height = size.y
        } catch (e: Exception) {
        }

        return intArrayOf(width, height)
    }

    fun getItemWidth(activity: BaseActivity, numOfColumn: Double, isPadding: Boolean): Double {
        val screenResolution = getScreenResolution(activity)
        val screenWidth = screenResolution[0]
        val padding = if (isPadding) convertDpToPixel(25f).toDouble() else 0.0
        // With a 1080 px width, 75 px padding and 2 columns this gives 502.5; zero columns yields
        // Infinity.
        return (screenWidth - padding) / numOfColumn
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into dp
     * @return A float value to represent dp equivalent to px value
     */
    fun convertPixelsToDp(px: Float): Float {
        // Uses system-wide metrics, not the activity's own resources.
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        return Math.round(px / (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toFloat()
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return A float value to represent px equivalent to dp depending on device density
     */
    fun convertDpToPixel(dp: Float): Float {
        val resources = Resources.getSystem()
        val metrics = resources.displayMetrics
        // Scale is densityDpi / 160, so 480 dpi gives 3 and 25 dp becomes 75 px; the result is
        // rounded to a whole pixel.
        return Math.round(dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toFloat()
    }
}
