/*
 * Holds the login screen's two buttons, Facebook sign-in and skip, each found by id at
 * construction and throwing if absent.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.TextView
import com.pelnetro.R

class ActivityLoginBinding(root: View) : BaseBinding(root) {
    val tvLoginFaceBookLoginActivity = root.findViewById<TextView>(R.id.tvLoginFaceBookLoginActivity)!!
    val tvSkipLoginLoginActivity = root.findViewById<TextView>(R.id.tvSkipLoginLoginActivity)!!
}
