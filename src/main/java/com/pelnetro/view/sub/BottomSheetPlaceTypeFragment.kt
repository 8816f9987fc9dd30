/*
 * The observer receives only the tapped row's position, an index into the "TypeModels" list passed
 * as an argument. The adapter's own listener forwards that position first and dismisses the sheet
 * afterwards. Because the observer is lateinit, it must be set before any row can be tapped.
 */
package com.pelnetro.view.sub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelnetro.BaseActivity
import com.pelnetro.R
import com.pelnetro.adapter.RecyclerPlaceTypeAdapter
import com.pelnetro.model.TypeModel
import com.pelnetro.observer.OnBottomSheetItemClickListener

/**
 * Lists the "TypeModels" argument; a tapped row is reported to the observer and closes the sheet.
 */
class BottomSheetPlaceTypeFragment : BottomSheetDialogFragment() {

    /**
     * A row tap before setOnBottomSheetItemClickObserver throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onBottomSheetItemClickObserver: OnBottomSheetItemClickListener

    fun setOnBottomSheetItemClickObserver(listener: OnBottomSheetItemClickListener) {
        onBottomSheetItemClickObserver = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The fragment layout's root must itself be a RecyclerView, or this cast throws.
        val recyclerView = inflater.inflate(R.layout.fragment_bottom_sheet_place_type, container, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        @Suppress("UNCHECKED_CAST")
        val typeModels = requireArguments().getSerializable("TypeModels") as ArrayList<TypeModel>
        // The hosting activity must be a BaseActivity.
        recyclerView.adapter = RecyclerPlaceTypeAdapter(activity as BaseActivity, typeModels, object : OnBottomSheetItemClickListener {
            override fun onBottomSheetItemClickListener(position: Int) {
                onBottomSheetItemClickObserver.onBottomSheetItemClickListener(position)
                dismiss()
            }
        })
        return recyclerView
    }
}
