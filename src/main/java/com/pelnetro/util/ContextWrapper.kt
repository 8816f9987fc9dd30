/*
 * Builds a context whose resources resolve against a chosen locale, using the API that each
 * Android level offers. wrap does not use the instance it is called on and returns a plain
 * platform ContextWrapper around the new context.
 */
package com.pelnetro.util

import android.content.Context
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class ContextWrapper : android.content.ContextWrapper {

    constructor(base: Context) : super(base)

    fun wrap(context: Context, newLocale: Locale): android.content.ContextWrapper {
        var context = context
        val res = context.resources
        val configuration = res.configuration
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale)

            val localeList = LocaleList(newLocale)
            // This also changes the process-wide default locale list, not only this configuration.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)

            context = context.createConfigurationContext(configuration)

        } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(newLocale)
            context = context.createConfigurationContext(configuration)

        } else {
            // On the oldest levels the shared Resources object is changed in place, so the
            // original context itself switches locale.
            configuration.locale = newLocale
            res.updateConfiguration(configuration, res.displayMetrics)
        }

        return android.content.ContextWrapper(context)
    }
}
