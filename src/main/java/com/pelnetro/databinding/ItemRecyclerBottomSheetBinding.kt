/*
 * Holds one bottom-sheet row's clickable container, label and divider line, each found by id; the
 * divider is read as a plain View.
 */
package com.pelnetro.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelnetro.R

class ItemRecyclerBottomSheetBinding(root: View) : BaseBinding(root) {
    val layoutBottomSheetItem = root.findViewById<LinearLayout>(R.id.layoutBottomSheetItem)!!
    val tvBottomSheetItem = root.findViewById<TextView>(R.id.tvBottomSheetItem)!!
    val lineBottomSheetItem = root.findViewById<View>(R.id.lineBottomSheetItem)!!
}
