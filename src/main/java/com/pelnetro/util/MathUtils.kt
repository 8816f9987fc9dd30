/*
 * Formats a double with exactly two decimals and a dot separator, so 3.14159 becomes "3.14" and
 * 2.0 becomes "2.00"; any exception yields "0.00".
 */
package com.pelnetro.util

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class MathUtils {
    constructor() {}

    fun getDecimalFormat(number: Double): String {

        try {
            val df = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
            df.applyPattern("0.00")
            return df.format(number)
        } catch (e: Exception) {
            return "0.00"
        }

    }
}
