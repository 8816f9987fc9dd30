/*
 * Sets up the whole app when the process starts. It initialises Preferences, records a version
 * code and forces the locale to English or Arabic. It also lazily creates one video-caching proxy
 * held on the application instance. It exposes a numeric locale flag and device identifiers built
 * from system settings and Build fields.
 */
package com.pelnetro

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.multidex.MultiDex
import com.pelnetro.util.Preferences
import com.danikula.videocache.HttpProxyCacheServer
import java.lang.reflect.Modifier
import java.util.Locale

class MyApplication : Application() {
    var proxy: HttpProxyCacheServer? = null

    override fun onCreate() {
        super.onCreate()
        // Runs first because every later step in onCreate reads or writes Preferences.
        Preferences.getInstance().InitializePreferences(this)
        try {
            Preferences.getInstance().SaveApplicationVersionCode("14")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Only a stored "en" keeps English; null, empty or any other value falls to Arabic. For
        // example, a stored "fr" becomes "ar". Both branches write the choice back, so after
        // onCreate the stored locale is "en" or "ar".
        if (Preferences.getInstance().getApplicationLocale() != null && Preferences.getInstance().getApplicationLocale() == "en") {
            ChangeLocale("en")
            Preferences.getInstance().SaveApplicationLocale("en")
        } else {
            ChangeLocale("ar")
            Preferences.getInstance().SaveApplicationLocale("ar")
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Enables multidex class loading; it follows super.attachBaseContext so a base context
        // exists.
        MultiDex.install(this)
    }

    fun ChangeLocale(local: String) {
        val locale = Locale(local)
        Locale.setDefault(locale)

        val config = baseContext.resources.configuration
        config.setLocale(locale)
        baseContext.createConfigurationContext(config)
        // Updates the base context's resources in place, so strings loaded through them afterwards
        // use the new locale.
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    //<editor-fold desc="Video Caching">
    fun getProxy(context: Context): HttpProxyCacheServer {
        // The proxy lives on the application found through the context. The first call builds it,
        // and later calls return that same instance.
        val application = context.applicationContext as MyApplication
        if (application.proxy == null) {
            application.proxy = application.newProxy()
        }
        return application.proxy!!
    }

    //Add new Proxy
    fun newProxy(): HttpProxyCacheServer {
        // The cap is 1024 * 1024 * 1024 = 1,073,741,824 bytes, which still fits in an Int.
        return HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024) // 1 Gb max cache size
                .build()
    }
    //</editor-fold>

    val local: String
        get() {
            // Maps Arabic to "1" and anything else to "0". If the stored value is empty, it reads
            // the current configuration locale, saves its toString() and maps that. For example,
            // "ar_EG" is not equal to "ar", so it gives "0".
            val local = Preferences.getInstance().getApplicationLocale()
            return if (local == "") {
                val locale = resources.configuration.locale
                Preferences.getInstance().SaveApplicationLocale(locale.toString())
                if (locale.toString() == "ar") "1" else "0"

            } else if (local == "ar") "1" else "0"

        }

    fun getAndroidId():String{
        return Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }
    fun getDeviceModelNameAndOS():String{
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val version = Build.VERSION.RELEASE
        // Reflection finds the first static VERSION_CODES field whose int equals SDK_INT. If none
        // matches, the name is null and the template prints "null".
        val versionCodeName =
            Build.VERSION_CODES::class.java.fields.firstOrNull { Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }?.name

        // Joins manufacturer, model, release string and code name with single spaces.
        return "$manufacturer $model $version $versionCodeName"
    }


}
