/*
 * Holds the main screen's speed panel, speed value and unit, street name and limit texts, and the
 * my-location and mute controls. All are found by id at construction. The two iv-named controls
 * are read as TextView, so their layout views must be TextViews.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnetro.R

class ActivityMainBinding(root: View) : BaseBinding(root) {
    val layoutSpeedMainActivity = root.findViewById<LinearLayout>(R.id.layoutSpeedMainActivity)!!
    val tvSpeedMainActivity = root.findViewById<TextView>(R.id.tvSpeedMainActivity)!!
    val tvSpeedUnitMainActivity = root.findViewById<TextView>(R.id.tvSpeedUnitMainActivity)!!
    val ivMyLocationMainActivity = root.findViewById<TextView>(R.id.ivMyLocationMainActivity)!!
    val ivMuteMainActivity = root.findViewById<TextView>(R.id.ivMuteMainActivity)!!
    val tvStreetNameMainActivity = root.findViewById<TextView>(R.id.tvStreetNameMainActivity)!!
    val tvStreetSpeedLimitMainActivity = root.findViewById<TextView>(R.id.tvStreetSpeedLimitMainActivity)!!
}
