package com.pelnetro

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (tools/start.sh), not a test: Robolectric is the Android host that launches
 * SplashActivity against the server named by "pelnetro.baseUrl"; it prints the screen the app
 * reaches and the texts that screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        Host.prepare()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var activity: Activity = splash
        var next: Intent? = null
        Host.idleUntil(30000) {
            next = shadowOf(splash).nextStartedActivity
            next != null || splash.binding.tvErrorSplashActivity.visibility == View.VISIBLE
        }
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next!!.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, next).setup().get()
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: " + activity.javaClass.simpleName)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
