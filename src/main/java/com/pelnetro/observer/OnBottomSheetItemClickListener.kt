/*
 * Callback that receives the position of the clicked bottom sheet item.
 */
package com.pelnetro.observer

interface OnBottomSheetItemClickListener {
    fun onBottomSheetItemClickListener(position:Int)
}
