/*
 * Checks LoginActivity's Facebook sign-in against a MockWebServer set as "pelnetro.baseUrl". The
 * sign-in activity's result is fed back directly. After that, the app is expected either to post
 * the profile to /api/login and save the returned user, or to show the refusal or server error.
 */
package com.pelnetro

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.facebook.login.LoginManager
import com.facebook.login.LoginManager.EXTRA_EMAIL
import com.facebook.login.LoginManager.EXTRA_ERROR
import com.facebook.login.LoginManager.EXTRA_ID
import com.facebook.login.LoginManager.EXTRA_NAME
import com.google.android.material.R.id.snackbar_text
import com.pelnetro.util.Preferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.SECONDS

/** Facebook login in LoginActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = MockWebServer()
    /**
     * Getters, so each use reads the singleton again.
     */
    private val prefs get() = Preferences.getInstance()
    /**
     * Builds a new intent on every read, so extras added in one case never leak into another.
     */
    private val profile get() = Intent().putExtra(EXTRA_ID, "fb1").putExtra(EXTRA_NAME, "Sam").putExtra(EXTRA_EMAIL, "s@x")

    @Before fun setUp() {
        Host.prepare()
        server.start()
        System.setProperty("pelnetro.baseUrl", server.url("/api/").toString())
        prefs.saveParentResponseModel("""{"settings":{},"types":[],"alarms":[]}""")
    }

    @After fun tearDown() {
        System.clearProperty("pelnetro.baseUrl")
        server.shutdown()
    }

    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Taps the Facebook button and answers the sign-in screen the stand-in started. */
    private fun signIn(a: LoginActivity, result: Intent) {
        a.binding.tvLoginFaceBookLoginActivity.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        // The tap must start the sign-in activity for a result, asking for public_profile and
        // email.
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.action)
        assertEquals(listOf("public_profile", "email"), started.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS))
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result)
        // Runs the main looper so the activity's result callback completes before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Captures the line after a part's name header and any further headers up to the blank line;
     * for facebook_id this yields "fb1", and it yields null when the field is absent.
     */
    private fun field(body: String, name: String) =
        Regex("name=\"$name\"\r\n(?:.+\r\n)*\r\n(.*)\r\n").find(body)?.groupValues?.get(1)

    @Test fun facebookLoginSavesUserAndOpensMain() {
        // Queued before launch, so the login post has an answer waiting.
        server.enqueue(MockResponse().setBody("""{"token":"T","user":{"id":"7","name":"N","email":"e","api_token":"T"}}"""))
        val a = launch()
        signIn(a, profile)
        // Waits at most 10 seconds; no request fails through !!.
        val request = server.takeRequest(10, SECONDS)!!
        assertEquals("/api/login", request.path)
        val body = request.body.readUtf8()
        assertEquals("fb1", field(body, "facebook_id"))
        assertEquals("Sam", field(body, "name"))
        assertTrue(Host.idleUntil { a.isFinishing })
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The token, user id and name from the response must be saved.
        assertEquals("T", prefs.aPIToken)
        assertEquals("7", prefs.getUserID())
        assertEquals("N", prefs.getUserName())
    }

    @Test fun refusedSignInAndServerErrorAreShown() {
        val a = launch()
        // Two refusals: a profile carrying EXTRA_ERROR, and an empty result with no profile. Each
        // must show server_connection_failed and send nothing.
        for (refused in listOf(Intent(profile).putExtra(EXTRA_ERROR, "denied"), Intent())) {
            // Cleared so the previous round's toast cannot satisfy this round's check.
            ShadowToast.reset()
            signIn(a, refused)
            assertEquals(a.getString(R.string.server_connection_failed), ShadowToast.getTextOfLatestToast())
        }
        assertEquals(0, server.requestCount)
        // A 422 body's error text must reach a snackbar.
        server.enqueue(MockResponse().setResponseCode(422).setBody("""{"error":"X"}"""))
        signIn(a, profile)
        assertTrue(Host.idleUntil { a.window.decorView.findViewById<TextView>(snackbar_text)?.text?.toString() == "X" })
        // A failed login must leave the token unsaved.
        assertNull(prefs.aPIToken)
    }
}
