/*
 * Holds the map picker's select button, found by id; construction throws if the layout lacks it.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.TextView
import com.pelnetro.R

class ActivityChoosePlaceLocationBinding(root: View) : BaseBinding(root) {
    val tvSelectChoosePlaceLocationOnMapActivity = root.findViewById<TextView>(R.id.tvSelectChoosePlaceLocationOnMapActivity)!!
}
