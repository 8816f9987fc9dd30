/*
 * Runs SplashActivity against a MockWebServer whose URL reaches the app through the
 * pelnetro.baseUrl system property; each test queues its responses before the screen is built,
 * because the screen sends its request as it starts. splash() builds the screen, and next() idles
 * until the screen either starts another activity or shows its error text, returning the started
 * class name or null. fields() turns the recorded multipart body into a name-to-value map so the
 * default fields can be checked.
 */
package com.pelnetro

import android.os.Build
import android.view.View
import com.pelnetro.util.Preferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Jobs 1, 3 and 13: splash request, its default fields, next screen, errors, retry, skip login, language. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val server = MockWebServer()
    /**
     * The smallest response the tests use; it is expected to be saved unchanged as the parent
     * response model.
     */
    private val data = """{"settings":{},"types":[],"alarms":[]}"""
    private val prefs get() = Preferences.getInstance()

    @Before fun setUp() {
        Host.prepare()
        server.start()
        System.setProperty("pelnetro.baseUrl", server.url("/api/").toString())
    }

    @After fun tearDown() {
        // Clearing the property keeps later tests from reaching this server after it is shut down.
        System.clearProperty("pelnetro.baseUrl")
        server.shutdown()
    }

    private fun ok() = MockResponse().setBody(data)

    /** Starts the splash screen and idles until it opens a screen or shows its error; the class opened or null. */
    private fun splash(): Pair<SplashActivity, String?> {
        val a = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        return a to next(a)
    }

    private fun next(a: SplashActivity): String? {
        var next: String? = null
        // idleUntil must report success; if neither a screen start nor the error appears, the
        // assertion fails instead of returning null.
        assertTrue(Host.idleUntil {
            next = shadowOf(a).nextStartedActivity?.component?.className
            next != null || a.binding.tvErrorSplashActivity.visibility == View.VISIBLE
        })
        return next
    }

    /**
     * Each part reads name="lang", any further header lines, a blank line and a one-line value, so
     * that part maps lang to "1"; a value spanning lines is not captured.
     */
    private fun fields(r: RecordedRequest): Map<String, String> =
        Regex("name=\"(\\w+)\"\\r\\n(?:.+\\r\\n)*\\r\\n(.*)\\r\\n").findAll(r.body.readUtf8())
            .associate { it.groupValues[1] to it.groupValues[2] }

    /**
     * Waits up to 5 s; the !! fails the test if the screen sent nothing.
     */
    private fun request() = server.takeRequest(5, TimeUnit.SECONDS)!!

    @Test fun successSavesDataSendsDefaultFieldsAndOpensLoginOrMain() {
        prefs.saveUserToken("push-1")
        prefs.saveAPIToken("api-1")
        server.enqueue(ok())
        val (a, next) = splash()
        assertEquals(LoginActivity::class.java.name, next)
        assertTrue(a.isFinishing)
        assertEquals(data, prefs.getParentResponseModel())
        val r = request()
        assertEquals("POST", r.method)
        assertEquals("/api/splash", r.path)
        assertEquals("api-1", r.getHeader("Authorization"))
        assertTrue(r.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        val f = fields(r)
        assertEquals("push-1", f["token"])
        assertEquals("device-1", f["device_id"])
        assertTrue(f["device_model"]!!.contains(Build.MODEL))
        assertEquals("1", f["lang"])

        // Once a user id is stored, the same response leads to MainActivity instead of
        // LoginActivity.
        prefs.saveUserID("7")
        server.enqueue(ok())
        assertEquals(MainActivity::class.java.name, splash().second)
    }

    @Test fun failureShowsServerErrorOrRawTextAndTapRetries() {
        // Three responses in order: a 422 whose JSON error field is shown, a 503 whose raw text is
        // shown, then success; each tap on the error text retries with the next one.
        server.enqueue(MockResponse().setResponseCode(422).setBody("""{"error":"Bad device"}"""))
        server.enqueue(MockResponse().setResponseCode(503).setBody("Down for upkeep"))
        server.enqueue(ok())
        val (a, next) = splash()
        val error = a.binding.tvErrorSplashActivity
        assertEquals(null, next)
        assertEquals("Bad device", error.text.toString())
        assertEquals(View.GONE, a.binding.prSplashActivity.visibility)
        error.performClick()
        assertEquals(null, next(a))
        assertEquals("Down for upkeep", error.text.toString())
        // Nothing is saved after a failure; the model appears only after the third, successful
        // request.
        assertEquals(null, prefs.getParentResponseModel())
        error.performClick()
        assertEquals(LoginActivity::class.java.name, next(a))
        assertEquals(3, server.requestCount)
        assertEquals(data, prefs.getParentResponseModel())
    }

    @Test fun skipLoginOpensMain() {
        prefs.saveParentResponseModel(data)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.binding.tvSkipLoginLoginActivity.performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(login.isFinishing)
        // MainActivity built from the login's intent, with data saved beforehand, must not finish.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertFalse(main.isFinishing)
    }

    @Test fun storedLocalePicksLanguageAndLangField() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // Stored locale, expected language and expected local value: "en" stays English with "0",
        // while "fr" falls back to Arabic with "1", which is also stored back and sent as lang.
        for ((stored, lang, local) in listOf(Triple("en", "en", "0"), Triple("fr", "ar", "1"))) {
            prefs.SaveApplicationLocale(stored)
            // onCreate is called again so the application applies the newly stored locale.
            app.onCreate()
            assertEquals(lang, Locale.getDefault().language)
            assertEquals(lang, app.resources.configuration.locales[0].language)
            assertEquals(lang, prefs.getApplicationLocale())
            assertEquals(local, app.local)
            server.enqueue(ok())
            splash()
            assertEquals(local, fields(request())["lang"])
        }
    }
}
