package com.pelnetro

import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What a device has and Robolectric's host starts without: a device id and a signed package.
 */
object Host {

    fun prepare() {
        val application = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName)
            .signatures = arrayOf(Signature("0102"))
    }

    /** Runs the main looper until the condition holds, as the app's background answers arrive. */
    fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
