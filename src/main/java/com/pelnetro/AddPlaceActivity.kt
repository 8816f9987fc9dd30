/*
 * Lets the user submit a new place at coordinates supplied by the calling screen. Latitude and
 * longitude come from intent extras, and the place type is picked from a bottom sheet filled with
 * parentResponseModel's types, which the activity inherits. A type and a name must both be set
 * before the form is posted as multipart data with the stored API token. On a parsed reply it
 * returns RESULT_OK with "isAdded" set to true and closes; otherwise it shows the server error,
 * the raw response or a generic failure message.
 */
package com.pelnetro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import com.pelnetro.databinding.ActivityAddPlaceBinding
import com.pelnetro.model.ParentResponseModel
import com.pelnetro.network_connection.Connection
import com.pelnetro.network_connection.ConnectionCallback
import com.pelnetro.network_connection.ConnectionHandler
import com.pelnetro.network_connection.JsonParser
import com.pelnetro.network_connection.URL
import com.pelnetro.observer.OnBottomSheetItemClickListener
import com.pelnetro.util.Preferences
import com.pelnetro.view.sub.BottomSheetPlaceTypeFragment

import okhttp3.MultipartBody

class AddPlaceActivity : BaseActivity(R.string.add_new_place, true, true, true, false, false, true) {
	lateinit var binding: ActivityAddPlaceBinding
	var latitude = ""
	var longitude = ""
	/**
	 * A value of -1 means no type has been chosen yet; addPlaceData later uses this value as an
	 * index into types.
	 */
	var selectedTypePosition = -1

//******************************************************************************
	override fun doOnCreate(savedInstanceState: Bundle?) {
		binding = putContentView(R.layout.activity_add_place) as ActivityAddPlaceBinding
		setTitleGravity(Gravity.START)
		// Both extras must be present, because the !! operators throw if a caller omits either
		// one.
		latitude = intent.extras!!.getString("latitude")!!
		longitude = intent.extras!!.getString("longitude")!!
		initializeViews()
		setListener()
	}

//******************************************************************************
	override fun initializeViews() {

	}

//******************************************************************************
	override fun setListener() {
		binding.tvAddAddPlaceActivity.setOnClickListener {
			if (checkInputs()) {
				addPlaceData()
			}
		}

		binding.edtextSelectTypeAddPlaceActivity.setOnClickListener {
			// The picker opens only when the type list is loaded and non-empty; otherwise the tap
			// does nothing.
			if (parentResponseModel != null && parentResponseModel!!.types != null
				&& parentResponseModel!!.types!!.isNotEmpty()
			) {
				val bottomSheetPlaceTypeFragment = BottomSheetPlaceTypeFragment()
				val bundle = Bundle()
				bundle.putSerializable("TypeModels", parentResponseModel!!.types)
				bottomSheetPlaceTypeFragment.arguments = bundle
				bottomSheetPlaceTypeFragment.setOnBottomSheetItemClickObserver(object :
					OnBottomSheetItemClickListener {
					override fun onBottomSheetItemClickListener(clickPosition: Int) {
						// The same position is read again in addPlaceData to send the matching
						// type id.
						selectedTypePosition = clickPosition
						binding.edtextSelectTypeAddPlaceActivity.setText(parentResponseModel!!.types!![clickPosition].name)
					}
				})
				bottomSheetPlaceTypeFragment.show(
					supportFragmentManager,
					bottomSheetPlaceTypeFragment.tag
				)
			}
		}
	}

//******************************************************************************
	fun checkInputs(): Boolean {
		// The type is checked before the name, so if both are missing only the toast appears and
		// no field error is set.
		if (selectedTypePosition == -1) {
			Toast.makeText(this, getString(R.string.please_select_place_type), Toast.LENGTH_LONG).show()
			return false
		} else if (binding.edtextNameAddPlaceActivity.text.toString().isEmpty()) {
			binding.edtextNameAddPlaceActivity.error = getString(R.string.please_enter_place_name)
			return false
		} else {
			return true
		}
	}

//******************************************************************************
	fun addPlaceData() {
		val addPlaceUrl = URL().getAddPlaceUrl()
		// The builder comes back from getDefaultParams, and the four place fields are added on top
		// of it.
		val builder = getDefaultParams(MultipartBody.Builder())
		builder.addFormDataPart("lat", latitude)
		builder.addFormDataPart("long", longitude)
		builder.addFormDataPart("type", parentResponseModel!!.types!![selectedTypePosition].id)
		builder.addFormDataPart("name", binding.edtextNameAddPlaceActivity.text.toString())
		// A missing token is sent as an empty string instead of null.
		val authorization = if (Preferences.getInstance().aPIToken != null) Preferences.getInstance().aPIToken!! else ""
		ConnectionHandler.getInstance().startPostMethod(authorization, addPlaceUrl, builder.build(), object : ConnectionCallback {

			override fun onStartConnection() {
				showProgressDialog()
			}

			override fun onSuccessConnection(response: String?) {
				try {
					// The dialog is closed before parsing, so it still closes if parsing throws.
					dismissProgressDialog()
					// Any reply that parses to a non-null model counts as success; its fields are
					// not checked further.
					val parentResponseModel: ParentResponseModel? = JsonParser().getParentResponseModel(response)
					if (parentResponseModel != null) {
						Toast.makeText(this@AddPlaceActivity, getString(R.string.place_sent_successfully_thanks_for_helping_us), Toast.LENGTH_LONG).show()
						val intent = Intent()
						intent.putExtra("isAdded", true)
						setResult(Activity.RESULT_OK, intent)
						finish_activity()
					} else {
						showMessage(binding.tvAddAddPlaceActivity, getString(R.string.server_connection_failed))
					}
				} catch (e: Exception) {
					showMessage(binding.tvAddAddPlaceActivity, getString(R.string.server_connection_failed))
				}
			}

			override fun onFailureConnection(response: String?) {
				// This runs outside the try, so the dialog closes whichever message is shown.
				dismissProgressDialog()
				try {
					val parentResponseModel: ParentResponseModel? = JsonParser().getParentResponseModel(response)
					if (parentResponseModel != null) {
						showMessage(binding.tvAddAddPlaceActivity, parentResponseModel.error)
					} else if (Connection.getInstance().isConnected(this@AddPlaceActivity) && response != null && response != "") {
						showMessage(binding.tvAddAddPlaceActivity, response)
					} else {
						showMessage(binding.tvAddAddPlaceActivity, getString(R.string.server_connection_failed))
					}
				} catch (e: Exception) {
					// If parsing throws, the same connected-and-non-empty test picks between the
					// raw text and the generic message.
					if (Connection.getInstance().isConnected(this@AddPlaceActivity) && response != null && response != "") {
						showMessage(binding.tvAddAddPlaceActivity, response)
					} else {
						showMessage(binding.tvAddAddPlaceActivity, getString(R.string.server_connection_failed))
					}
				}
			}
		})
	}
}
