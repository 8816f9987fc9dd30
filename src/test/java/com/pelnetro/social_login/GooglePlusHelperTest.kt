/*
 * Exercises GooglePlusHelper on a bare AppCompatActivity, recording listener calls in order. After
 * initialising, sign-in must start an activity for result with the login request code from
 * Constants and ACTION_SIGN_IN. The test then hands results to onActivityResult itself: RESULT_OK
 * with id, name and email extras must give one success call, and RESULT_CANCELED with an empty
 * intent one failure, with no connection failure.
 */
package com.pelnetro.social_login

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignInApi
import com.google.android.gms.common.ConnectionResult
import com.pelnetro.R
import com.pelnetro.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Google sign-in through GooglePlusHelper, success and failure. */
@RunWith(RobolectricTestRunner::class)
class GooglePlusHelperTest {

    @Test
    fun signInStartsScreenAndReportsAccountOrFailure() {
        // The theme is set inside apply, before setup() runs onCreate, so the activity is created
        // with the app theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.setup().get()
        val calls = mutableListOf<String>()
        val listener = object : OnGooglePlusLogin {
            override fun onLoginSuccess(gp_id: String, gp_name: String, gp_email: String) { calls += "ok $gp_id $gp_name $gp_email" }
            override fun onLoginFail() { calls += "fail" }
            override fun onConnectionFailed(connectionResult: ConnectionResult) { calls += "conn" }
        }
        val helper = GooglePlusHelper.instance
        helper.initializeGoogleAccount(activity, listener)
        helper.signInWithGoogle(activity, listener)
        val started = shadowOf(activity).nextStartedActivityForResult
        val code = Constants().requestCodeLoginGoogleActivity
        assertEquals(code, started.requestCode)
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, started.intent.action)
        helper.onActivityResult(code, Activity.RESULT_OK, Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g1")
            .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ann").putExtra(GoogleSignInApi.EXTRA_EMAIL, "ann@x.com"))
        helper.onActivityResult(code, Activity.RESULT_CANCELED, Intent())
        assertEquals(listOf("ok g1 Ann ann@x.com", "fail"), calls)
    }
}
