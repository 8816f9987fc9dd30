/*
 * Hosts each screen inside the base layout. onCreate sets the base content view, reparses the
 * saved app data, applies the flags to the action-bar parts and wires the back and settings
 * buttons. Only then does it call doOnCreate. putContentView attaches into baseBinding's
 * container, so it works only once onCreate has set baseBinding. The class also builds the shared
 * form fields of multipart requests and owns one reusable progress dialog.
 */
package com.pelnetro

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.google.android.material.snackbar.Snackbar
import com.pelnetro.databinding.ActivityBaseBinding
import com.pelnetro.model.ParentResponseModel
import com.pelnetro.network_connection.JsonParser
import com.pelnetro.util.Preferences
import okhttp3.MultipartBody

/**
 * Every screen lives in the base layout under a shared action bar. The flags pick its parts: the
 * bar itself, back, settings, add place, logo and title.
 */
abstract class BaseActivity(
    var titleRes: Int, var isActionBarShown: Boolean, var isBackShown: Boolean, var isSettingsShown: Boolean,
    var isAddPlaceShown: Boolean, var isLogoShown: Boolean, var isTitleShown: Boolean
) : AppCompatActivity() {

    /**
     * Set in onCreate before doOnCreate runs; reading it earlier throws, because it is lateinit.
     */
    lateinit var baseBinding: ActivityBaseBinding
    /**
     * The app data saved by the splash screen, or null before the first successful splash.
     */
    var parentResponseModel: ParentResponseModel? = null
    var progressDialog: ProgressDialog? = null

    abstract fun doOnCreate(savedInstanceState: Bundle?)

    abstract fun initializeViews()

    abstract fun setListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseBinding = DataBindingUtil.setContentView(this, R.layout.activity_base)
        // Reparsed from the stored string each time a screen is created, so a screen created later
        // sees whatever was saved last.
        parentResponseModel = JsonParser().getParentResponseModel(Preferences.getInstance().getParentResponseModel())
        baseBinding.layoutActionBar.visibility = if (isActionBarShown) View.VISIBLE else View.GONE
        baseBinding.tvBackActionBar.visibility = if (isBackShown) View.VISIBLE else View.GONE
        baseBinding.tvSettingsActionBar.visibility = if (isSettingsShown) View.VISIBLE else View.GONE
        baseBinding.tvAddPlaceActionBar.visibility = if (isAddPlaceShown) View.VISIBLE else View.GONE
        baseBinding.ivLogoActionBar.visibility = if (isLogoShown) View.VISIBLE else View.GONE
        // Unlike the other parts, a hidden title is INVISIBLE rather than GONE, so it still takes
        // its space in the bar's layout.
        baseBinding.tvTitleActionBar.visibility = if (isTitleShown) View.VISIBLE else View.INVISIBLE
        // titleRes must be a valid string resource even when the title is hidden, because
        // setText(int) looks it up either way.
        baseBinding.tvTitleActionBar.setText(titleRes)
        baseBinding.tvBackActionBar.setOnClickListener { finish_activity() }
        baseBinding.tvSettingsActionBar.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
            overridePendingTransition(R.anim.slide_from_right_to_left, R.anim.slide_in_left)
        }
        // Runs last, so subclass code already has baseBinding, parentResponseModel and a
        // configured bar.
        doOnCreate(savedInstanceState)
    }

    /**
     * Inflates the screen's layout into the base layout's container and returns its binding.
     */
    fun putContentView(layoutId: Int): ViewDataBinding {
        // With attachToParent true, the inflated view is added to layoutContainerBaseActivity at
        // once, and the returned binding wraps it through DataBinderMapperImpl.
        return DataBindingUtil.inflate(layoutInflater, layoutId, baseBinding.layoutContainerBaseActivity, true)
    }

    fun setTitleGravity(gravity: Int) {
        baseBinding.tvTitleActionBar.gravity = gravity
    }

    fun finish_activity() {
        finish()
    }

    /**
     * A form body carrying the fields every request sends: language, device and push token.
     */
    fun getDefaultParams(builder: MultipartBody.Builder): MultipartBody.Builder {
        // The cast requires the app's application class to be MyApplication; otherwise this throws
        // ClassCastException.
        val application = application as MyApplication
        return builder.setType(MultipartBody.FORM)
            .addFormDataPart("lang", application.local)
            .addFormDataPart("device_id", application.getAndroidId())
            .addFormDataPart("device_model", application.getDeviceModelNameAndOS())
            .addFormDataPart("token", Preferences.getInstance().getUserToken())
    }

    fun showProgressDialog() {
        // Created once per activity and reused after that; because it is not cancelable, it stays
        // up until dismissProgressDialog.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setCancelable(false)
        }
        progressDialog!!.show()
    }

    fun dismissProgressDialog() {
        // Does nothing when showProgressDialog was never called.
        progressDialog?.dismiss()
    }

    fun showMessage(view: View, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }
}
