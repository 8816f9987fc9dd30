/*
 * Wraps Google Sign-In through a GoogleApiClient in one shared instance and reports id, name and
 * email, or a failure, through OnGooglePlusLogin. initializeGoogleAccount must run before
 * signInWithGoogle, because that method reads the client it builds. signInWithGoogle stores the
 * listener and launches the sign-in screen. The host then passes the returned intent to
 * onActivityResult for parsing.
 */
package com.pelnetro.social_login

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.pelnetro.R
import com.pelnetro.util.Constants
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.GoogleApiClient

class GooglePlusHelper private constructor() {

    companion object {
        /**
         * Returns the single lazily created instance, so the client and listener are shared across
         * callers.
         */
        val instance: GooglePlusHelper by lazy { Holder.INSTANCE }
    }

    /**
     * This is set only by initializeGoogleAccount, and signInWithGoogle throws
     * UninitializedPropertyAccessException if initialization has not run.
     */
    lateinit var mGoogleApiClient: GoogleApiClient
    lateinit var onGooglePlusLogin: OnGooglePlusLogin

    private object Holder {
        val INSTANCE = GooglePlusHelper()
    }

    /**
     * The listener passed here only receives connection failures through enableAutoManage, which
     * ties the client to the activity's lifecycle; sign-in results go to the listener given to
     * signInWithGoogle.
     */
    internal fun initializeGoogleAccount(activity: AppCompatActivity, onGooglePlusLogin: OnGooglePlusLogin) {

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestId()
            .requestProfile()
            .build()

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = GoogleApiClient.Builder(activity)
            .enableAutoManage(activity) { connectionResult ->
                onGooglePlusLogin.onConnectionFailed(
                    connectionResult
                )
            }
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()

    }


    fun signInWithGoogle(activity: AppCompatActivity, onGooglePlusLogin: OnGooglePlusLogin) {
        this.onGooglePlusLogin = onGooglePlusLogin
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        activity.startActivityForResult(
            signInIntent,
            Constants().requestCodeLoginGoogleActivity
        )
        activity.overridePendingTransition(R.anim.slide_from_right_to_left, R.anim.slide_in_left)
    }

    /**
     * Neither requestCode nor resultCode is checked, so the host must forward only results for
     * requestCodeLoginGoogleActivity.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
        handleSignInResult(result)
    }

    private fun handleSignInResult(result: GoogleSignInResult?) {
        if (result != null && result.isSuccess) {
            // When the result is a success but the account, id, name or email is null, the !!
            // throws NullPointerException instead of calling onLoginFail.
            val acct = result.signInAccount!!
            val gp_id = acct.id!!
            val gp_name = acct.displayName!!
            val gp_email = acct.email!!
            onGooglePlusLogin.onLoginSuccess(gp_id, gp_name, gp_email)

        } else {
            onGooglePlusLogin.onLoginFail()
        }
    }

}
