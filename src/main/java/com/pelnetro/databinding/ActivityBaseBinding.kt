/*
 * Holds the base layout's views that BaseActivity toggles: the action-bar row with its back, logo,
 * title, add-place and settings parts. It also holds the frame into which screen layouts are
 * inflated. Each is found by id at construction and must exist.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnetro.R

class ActivityBaseBinding(root: View) : BaseBinding(root) {
    val layoutActionBar = root.findViewById<LinearLayout>(R.id.layoutActionBar)!!
    val tvBackActionBar = root.findViewById<TextView>(R.id.tvBackActionBar)!!
    val ivLogoActionBar = root.findViewById<ImageView>(R.id.ivLogoActionBar)!!
    val tvTitleActionBar = root.findViewById<TextView>(R.id.tvTitleActionBar)!!
    val tvAddPlaceActionBar = root.findViewById<TextView>(R.id.tvAddPlaceActionBar)!!
    val tvSettingsActionBar = root.findViewById<TextView>(R.id.tvSettingsActionBar)!!
    val layoutContainerBaseActivity = root.findViewById<FrameLayout>(R.id.layoutContainerBaseActivity)!!
}
