/*
 * Wraps the Facebook SDK login flow in one shared instance and reports the outcome through
 * OnFacebookLogin as id, name and email, or as a failure. initializeFacebook must run first: it
 * creates the CallbackManager and registers facebookCallback on the shared LoginManager. A start
 * method then stores the listener and asks for the public_profile and email permissions. The host
 * forwards activity results to onActivityResult, which routes them through the CallbackManager
 * into facebookCallback. On success, a Graph "me" request fetches the profile asynchronously
 * before the listener is told.
 */
package com.pelnetro.social_login

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONException
import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

/**
 * The private constructor and Holder object make getInstance return the same instance every time,
 * so listener and callbackManager are shared by all callers.
 */
class FacebookHelper private constructor() {
    companion object {
        fun getInstance(): FacebookHelper = Holder.INSTANCE
    }

    /**
     * Stays null until initializeFacebook runs, and onActivityResult dereferences it with !!, so
     * forwarding a result before initialization throws NullPointerException.
     */
    var callbackManager: CallbackManager? = null

    /**
     * Each start call overwrites this listener, so results go to the listener set last; an error
     * before any start call throws UninitializedPropertyAccessException.
     */
    lateinit var onFacebookLogin: OnFacebookLogin

    private object Holder {
        val INSTANCE = FacebookHelper()
    }

    fun startLoginWithFacebook(activity: AppCompatActivity, onFacebookLogin: OnFacebookLogin) {
        this.onFacebookLogin = onFacebookLogin
        LoginManager.getInstance().logInWithReadPermissions(
            activity,
            Arrays.asList("public_profile", "email")
        )
    }

    fun startLoginWithFacebookFragment(fragment: Fragment, onFacebookLogin: OnFacebookLogin) {
        this.onFacebookLogin = onFacebookLogin
        LoginManager.getInstance().logInWithReadPermissions(
            fragment,
            Arrays.asList("public_profile", "email")
        )
    }

    fun initializeFacebook(activity: AppCompatActivity) {
        callbackManager = CallbackManager.Factory.create()
        // A single registration on the shared LoginManager means facebookCallback handles logins
        // started from either an activity or a fragment.
        LoginManager.getInstance().registerCallback(callbackManager!!, facebookCallback)
        showHashKey(activity)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult) {

            // Login yields only an access token; the profile comes from this Graph "me" request,
            // whose onCompleted runs later, after executeAsync.
            val request =
                GraphRequest.newMeRequest(loginResult.accessToken, object : GraphRequest.GraphJSONObjectCallback {
                    override fun onCompleted(jsonObject: JSONObject?, response: GraphResponse?) {
                        try {
                            if (jsonObject != null) {
                                // A missing id makes getString throw JSONException, which leads to
                                // onLoginFail; a missing name or email leaves an empty string
                                // instead.
                                val fb_id = jsonObject.getString("id")
                                var fb_name = ""
                                var fb_email = ""
                                if (jsonObject.has("name")) fb_name = jsonObject.getString("name")
                                if (jsonObject.has("email")) fb_email = jsonObject.getString("email")

                                onFacebookLogin.onLoginSuccess(fb_id, fb_name, fb_email)
                            } else {
                                onFacebookLogin.onLoginFail()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            onFacebookLogin.onLoginFail()
                        }
                    }
                })
            val parameters = Bundle()
            // Limits the response to the three fields that onCompleted reads.
            parameters.putString("fields", "id, name, email")
            request.parameters = parameters
            request.executeAsync()
        }

        override fun onCancel() {
            // A cancelled login only clears the session; no listener method is called.
            LoginManager.getInstance().logOut()
        }

        override fun onError(error: FacebookException) {
            onFacebookLogin.onLoginFail()
        }
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate, the key-hash form Facebook uses to
     * identify apps; a failed package lookup or digest is caught and ignored.
     */
    private fun showHashKey(activity: AppCompatActivity) {
        try {
            val info = activity.packageManager.getPackageInfo(
                activity.packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures!!) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                Log.i("KeyHash:", "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT))
                Log.i("KeyHash1:", "KeyHash1: $keyHash")
            }
        } catch (e: PackageManager.NameNotFoundException) {

        } catch (e: NoSuchAlgorithmException) {

        }
    }


}
