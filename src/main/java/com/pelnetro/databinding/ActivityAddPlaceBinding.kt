/*
 * Holds the add-place form's type field, name field and add button, each found by id once; a
 * missing id makes construction throw through !!.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelnetro.R

class ActivityAddPlaceBinding(root: View) : BaseBinding(root) {
    val edtextSelectTypeAddPlaceActivity = root.findViewById<EditText>(R.id.edtextSelectTypeAddPlaceActivity)!!
    val edtextNameAddPlaceActivity = root.findViewById<EditText>(R.id.edtextNameAddPlaceActivity)!!
    val tvAddAddPlaceActivity = root.findViewById<TextView>(R.id.tvAddAddPlaceActivity)!!
}
