/*
 * Holds the splash screen's progress bar and error text; AppLauncher treats a visible error text
 * as a failed start.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.pelnetro.R

class ActivitySplashBinding(root: View) : BaseBinding(root) {
    val prSplashActivity = root.findViewById<ProgressBar>(R.id.prSplashActivity)!!
    val tvErrorSplashActivity = root.findViewById<TextView>(R.id.tvErrorSplashActivity)!!
}
