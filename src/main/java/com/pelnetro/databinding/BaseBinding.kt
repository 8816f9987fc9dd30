package com.pelnetro.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Written by hand in place of the data-binding compiler's output: the bindings only hold their
 * layout's views, found by id, and bind no variables.
 */
abstract class BaseBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {

    init {
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings(): Boolean = false
}
