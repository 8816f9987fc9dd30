/*
 * Shows a splash screen that posts a request to the splash URL as soon as it is created. The
 * request callback shows the progress indicator while the request runs. A response that parses
 * into a parent response model is saved to preferences, and then openNextActivity picks the next
 * screen. Any other outcome hides the progress indicator and shows a message in the error text
 * view. The same error view also works as a retry button that sends the request again.
 */
package com.pelnetro

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelnetro.databinding.ActivitySplashBinding
import com.pelnetro.network_connection.Connection
import com.pelnetro.network_connection.ConnectionCallback
import com.pelnetro.network_connection.ConnectionHandler
import com.pelnetro.network_connection.JsonParser
import com.pelnetro.network_connection.URL
import com.pelnetro.util.Preferences

import okhttp3.MultipartBody

class SplashActivity : BaseActivity(R.string.app_name, false, false, false, false,
        false, false) {
    /**
     * Assigned in doOnCreate before initializeViews and setListener run, because both of them use
     * its views.
     */
    lateinit var binding: ActivitySplashBinding

    override fun doOnCreate(savedInstanceState: Bundle?) {
        // The binding must be set before initializeViews, because getSplashData changes the
        // progress and error views straight away.
        binding=putContentView(R.layout.activity_splash) as ActivitySplashBinding
        initializeViews()
        setListener()
    }

    override fun initializeViews() {
        getSplashData()

    }

    override fun setListener() {

        // Tapping the error text sends a fresh request with the same callback, so the user can
        // retry after any failure.
        binding.tvErrorSplashActivity.setOnClickListener {
            getSplashData()
        }

    }


    fun openNextActivity() {
        val intent = Intent()
        // A null user ID and an empty one both lead to LoginActivity; for example, "" compared to
        // "" gives 0, which takes the else branch.
        if (Preferences.getInstance().getUserID() != null && Preferences.getInstance().getUserID()!!.compareTo("") != 0) {
            intent.setClass(this@SplashActivity, MainActivity::class.java)
        } else {
            intent.setClass(this@SplashActivity, LoginActivity::class.java)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.slide_from_right_to_left, R.anim.slide_in_left)
        finish_activity()
    }

    fun getSplashData() {
        val url = URL().getSplashUrl()

        val mMultipartBuilder = getDefaultParams(MultipartBody.Builder())



        // A missing API token is sent as an empty string, so the request is still made when no
        // token is stored.
        val token = if (Preferences.getInstance().aPIToken != null)
            Preferences.getInstance().aPIToken!!
        else
            ""

        ConnectionHandler.getInstance().startPostMethod(token, url, mMultipartBuilder.build(), object : ConnectionCallback {
            override fun onStartConnection() {
                binding.prSplashActivity.visibility = View.VISIBLE
                binding.tvErrorSplashActivity.visibility = View.GONE
            }

            override fun onSuccessConnection(response: String?) {
                try {
                    binding.prSplashActivity.visibility = View.GONE

                    // If parsing throws, the catch below shows the same failure text as a null
                    // result does.
                    parentResponseModel = JsonParser().getParentResponseModel(response)

                    if (parentResponseModel != null) {
                        // The raw response string is stored, not the parsed model; if the !!
                        // throws, the catch shows the failure text and the screen does not move
                        // on.
                        Preferences.getInstance().saveParentResponseModel(response!!)
                        openNextActivity()
                    } else {

                        binding.tvErrorSplashActivity.visibility = View.VISIBLE
                        binding.tvErrorSplashActivity.text = getString(R.string.server_connection_failed)
                    }


                } catch (e: Exception) {
                    binding.tvErrorSplashActivity.visibility = View.VISIBLE
                    binding.tvErrorSplashActivity.text = getString(R.string.server_connection_failed)
                }

            }

            override fun onFailureConnection(errorMessage: String?) {
                binding.prSplashActivity.visibility = View.GONE
                binding.tvErrorSplashActivity.visibility = View.VISIBLE

                try {

                    // The failure body is first read as a server response, and its error field
                    // becomes the message shown.
                    val parentResponseModel = JsonParser().getParentResponseModel(errorMessage)

                    if (parentResponseModel != null) {
                        binding.tvErrorSplashActivity.text = parentResponseModel.error
                    } else {
                        // The raw error message is shown only when the device is connected and the
                        // message is not empty; for example, when offline, even a non-empty
                        // message falls back to server_connection_failed.
                        if (Connection.getInstance().isConnected(this@SplashActivity)
                                && errorMessage != null && errorMessage != "") {
                            binding.tvErrorSplashActivity.text = errorMessage
                        } else
                            binding.tvErrorSplashActivity.text = getString(R.string.server_connection_failed)
                    }
                } catch (e: Exception) {
                    // Uses the same fallback as above when parsing the failure body throws.
                    if (Connection.getInstance().isConnected(this@SplashActivity)
                            && errorMessage != null && errorMessage != "") {
                        binding.tvErrorSplashActivity.text = errorMessage
                    } else
                        binding.tvErrorSplashActivity.text = getString(R.string.server_connection_failed)
                }

            }
        })
    }
}
