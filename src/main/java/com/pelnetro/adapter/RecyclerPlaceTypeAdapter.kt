/*
 * Lists the name of each TypeModel as a row in a bottom sheet, and each row is inflated with data
 * binding into a ViewHolder that keeps that binding. A click on a row passes only its adapter
 * position to the OnBottomSheetItemClickListener, which must look up the TypeModel itself. A
 * divider line separates the rows and is hidden after the last one.
 */
package com.pelnetro.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.pelnetro.BaseActivity
import com.pelnetro.R
import com.pelnetro.databinding.ItemRecyclerBottomSheetBinding
import com.pelnetro.model.TypeModel
import com.pelnetro.observer.OnBottomSheetItemClickListener

import java.util.ArrayList

class RecyclerPlaceTypeAdapter(var activity: BaseActivity, var typeModels: ArrayList<TypeModel>, var onBottomSheetItemClickListener: OnBottomSheetItemClickListener) :
        RecyclerView.Adapter<RecyclerPlaceTypeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerPlaceTypeAdapter.ViewHolder {

        val binding = DataBindingUtil.inflate<ItemRecyclerBottomSheetBinding>(LayoutInflater.from(activity), R.layout.item_recycler_bottom_sheet, parent, false)

        return RecyclerPlaceTypeAdapter.ViewHolder(binding)
    }


    override fun getItemCount(): Int {
        return typeModels.size
    }

    override fun onBindViewHolder(holder: RecyclerPlaceTypeAdapter.ViewHolder, position: Int) {

        // Reads holder.adapterPosition rather than the position parameter.
        holder.binding.tvBottomSheetItem.text = typeModels[holder.adapterPosition].name

        // For example, with three types, positions 0 and 1 show the divider and position 2 hides
        // it.
        if (holder.adapterPosition != typeModels.size - 1)
            holder.binding.lineBottomSheetItem.visibility = View.VISIBLE
        else
            holder.binding.lineBottomSheetItem.visibility = View.GONE
        // The position is read when the row is tapped, not when it is bound, so it matches the
        // holder's position at click time.
        holder.binding.layoutBottomSheetItem.setOnClickListener { onBottomSheetItemClickListener.onBottomSheetItemClickListener(holder.adapterPosition) }

    }

    /**
     * Keeps the row binding so that onBindViewHolder can reach the row's views directly.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        var binding: ItemRecyclerBottomSheetBinding

        constructor(binding: ItemRecyclerBottomSheetBinding) : super(binding.root) {
            this.binding = binding
        }
    }

}
