/*
 * Maps a layout resource id to a binding class that wraps that layout's inflated root view, so
 * DataBindingUtil.setContentView and inflate can return typed bindings. Only the single-root
 * lookup is served. The multi-view overload, the tag lookup and the BR name conversion all answer
 * null or zero.
 */
package androidx.databinding

import android.view.View
import com.pelnetro.R
import com.pelnetro.databinding.ActivityAddPlaceBinding
import com.pelnetro.databinding.ActivityBaseBinding
import com.pelnetro.databinding.ActivityChoosePlaceLocationBinding
import com.pelnetro.databinding.ActivityLoginBinding
import com.pelnetro.databinding.ActivityMainBinding
import com.pelnetro.databinding.ActivitySettingsBinding
import com.pelnetro.databinding.ActivitySplashBinding
import com.pelnetro.databinding.ItemRecyclerBottomSheetBinding

/**
 * Written by hand in place of the data-binding compiler's output: DataBindingUtil asks it for the
 * binding of each bound layout.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * An id outside the eight listed layouts yields null, so any layout inflated through
     * DataBindingUtil or putContentView needs its own entry here to get a binding.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        return when (layoutId) {
            R.layout.activity_base -> ActivityBaseBinding(view)
            R.layout.activity_splash -> ActivitySplashBinding(view)
            R.layout.activity_login -> ActivityLoginBinding(view)
            R.layout.activity_settings -> ActivitySettingsBinding(view)
            R.layout.activity_add_place -> ActivityAddPlaceBinding(view)
            R.layout.activity_choose_place_location -> ActivityChoosePlaceLocationBinding(view)
            R.layout.activity_main -> ActivityMainBinding(view)
            R.layout.item_recycler_bottom_sheet -> ItemRecyclerBottomSheetBinding(view)
            else -> null
        }
    }

    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(id: Int): String? = null
}
