/*
 * Runs the login screen, which offers Facebook sign-in or a skip straight to MainActivity. A
 * Facebook success passes the id and name to getLoginData. That method posts a multipart form to
 * the login URL and shows a progress dialog while the request runs. A parsed success response
 * stores the token, user id and user name in Preferences, then moves on. Every failure path shows
 * a message anchored to the Facebook button. onActivityResult forwards activity results to
 * FacebookHelper so the login flow started from the button can complete.
 */
package com.pelnetro

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.pelnetro.databinding.ActivityLoginBinding
import com.pelnetro.network_connection.Connection
import com.pelnetro.network_connection.ConnectionCallback
import com.pelnetro.network_connection.ConnectionHandler
import com.pelnetro.network_connection.JsonParser
import com.pelnetro.network_connection.URL
import com.pelnetro.social_login.FacebookHelper
import com.pelnetro.social_login.OnFacebookLogin
import com.pelnetro.util.Preferences
import okhttp3.MultipartBody

class LoginActivity: BaseActivity(R.string.app_name, false, false, false,
    false, false, false) {

    /**
     * Assigned in doOnCreate; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityLoginBinding

    override fun doOnCreate(savedInstanceState: Bundle?) {
        // Must run before setListener, because the listeners read views from this binding.
        binding = putContentView(R.layout.activity_login) as ActivityLoginBinding
        initializeViews()
        setListener()
    }

    override fun initializeViews() {
        // The Facebook helper is initialised here, before setListener attaches the button that
        // starts a Facebook login.
        FacebookHelper.getInstance().initializeFacebook(this)
    }

    override fun setListener() {
        binding.tvLoginFaceBookLoginActivity.setOnClickListener {
            FacebookHelper.getInstance().startLoginWithFacebook(this, object : OnFacebookLogin {
                override fun onLoginSuccess(fb_id:String, fb_name:String, fb_email:String) {
                    this@LoginActivity.getLoginData(fb_id, fb_name)
                }
                override fun onLoginFail() {
                    // Any Facebook-side failure shows the generic server_connection_failed text;
                    // no detail is passed in.
                    Toast.makeText(this@LoginActivity, R.string.server_connection_failed, Toast.LENGTH_LONG).show()
                }
            })
        }
        binding.tvSkipLoginLoginActivity.setOnClickListener {
            openNextActivity()
        }
    }

    fun openNextActivity(){
        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        // Called right after startActivity so the slide animation applies to that transition.
        overridePendingTransition(R.anim.slide_from_right_to_left, R.anim.slide_in_left)
        finish_activity()
    }

    fun getLoginData(facebookId: String, name: String){
        val url = URL().getLoginUrl()
        // The request starts from whatever getDefaultParams adds; facebook_id and name are
        // appended after it.
        val builder = getDefaultParams(MultipartBody.Builder())
        builder
            .addFormDataPart("facebook_id", facebookId)
            .addFormDataPart("name", name)

        // With no stored API token, the request is sent with an empty string instead.
        ConnectionHandler.getInstance().startPostMethod(Preferences.getInstance().aPIToken?:"", url, builder.build(), object : ConnectionCallback{
            override fun onStartConnection() {
                showProgressDialog()
            }
            override fun onFailureConnection(errorMessage: String?) {
                // Message choice: if errorMessage parses as a server response, its error field is
                // shown. Otherwise the raw text is shown only when the device is connected and the
                // text is non-null and non-empty. Any other case gets the generic string.
                dismissProgressDialog()
                try {
                    val parentResponseModel = JsonParser().getParentResponseModel(errorMessage)
                    if (parentResponseModel != null){
                        showMessage(binding.tvLoginFaceBookLoginActivity , parentResponseModel.error)
                    } else {
                        if (Connection.getInstance().isConnected(this@LoginActivity)&&  errorMessage != null && errorMessage != ""){
                            showMessage(binding.tvLoginFaceBookLoginActivity , errorMessage)
                        } else {
                            showMessage(binding.tvLoginFaceBookLoginActivity , getString(R.string.server_connection_failed))
                        }
                    }
                } catch (e: Exception){
                    if (Connection.getInstance().isConnected(this@LoginActivity)&&  errorMessage != null && errorMessage != ""){
                        showMessage(binding.tvLoginFaceBookLoginActivity , errorMessage)
                    } else {
                        showMessage(binding.tvLoginFaceBookLoginActivity , getString(R.string.server_connection_failed))
                    }
                }
            }
            override fun onSuccessConnection(response: String?) {
                try {
                    // Dismissed first so the dialog closes on every path, including a later
                    // exception.
                    dismissProgressDialog()
                    val parentResponseModel = JsonParser().getParentResponseModel(response)
                    if (parentResponseModel != null){
                        // Token, user id and name are all saved before openNextActivity runs.
                        Preferences.getInstance().saveAPIToken(parentResponseModel.token)
                        Preferences.getInstance().saveUserID(parentResponseModel.user.id)
                        Preferences.getInstance().saveUserName(parentResponseModel.user.name)
                        openNextActivity()
                    } else {
                        // A response that does not parse into a model is treated as a failed
                        // connection.
                        showMessage(binding.tvLoginFaceBookLoginActivity , getString(R.string.server_connection_failed))
                    }
                } catch (e:Exception){
                    showMessage(binding.tvLoginFaceBookLoginActivity , getString(R.string.server_connection_failed))
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only once the helper has a callbackManager.
        if (FacebookHelper.getInstance().callbackManager != null){
            FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

}
