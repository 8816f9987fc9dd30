/*
 * Persists app settings and user session values in one private SharedPreferences file, reached
 * through a single lazily created instance. InitializePreferences must run before any getter or
 * setter, because appPrefence is a notNull delegate that throws IllegalStateException when read
 * before assignment. Each save method opens a fresh editor, writes one key and commits it
 * synchronously, while each getter reads one key with a fixed fallback. clearUserData chains
 * several save calls to blank the session strings and set the first-card-use flag back to true.
 */
package com.pelnetro.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.Delegates

/**
 * Shared Preferences
 */

class Preferences private constructor() {
    // holds the single Preferences instance
    private object Holder {
        /**
         * The nested object is initialized by the JVM only on first access, so the instance is
         * created lazily and exactly once without explicit locking.
         */
        val INSTANCE = Preferences()
    }

    //SharedPreferences File name
    internal var PREFS_NAME = "PelnetroPrefs"

    //keys
    internal var USER_ID_PREF = "userID"
    /**
     * These strings are the on-disk keys; changing one leaves values already stored under the old
     * key unreadable by the new code.
     */
    internal var APIToken_PREF = "api_token"
    internal var USER_Email_PREF = "userEmail"
    internal var USER_NAME_PREF = "userName"
    internal var USER_PHONE_PREF = "userPhone"
    internal var USER_Password_PREF = "userPassword"

    internal var languageChanged_PREF = "userlanguageChanged"
    internal var Card_first_use_PREF = "Card_first_use"
    internal var LoginType_PREF = "LoginType"
    /**
     * The stored key is spelled exactly as written here, and it is separate from the key
     * saveAPIToken uses.
     */
    internal var Registration_Token_PREF = "Registeration_token"
    internal var ParentResponseModel_PREF = "ParentResponseModel"


    //property to hold the SharedPreferences instance
    internal var appPrefence: SharedPreferences by Delegates.notNull()
    //Internal properties to hold the keys
    internal var ApplicationLocale_PREF = "ApplicationLocale"

    internal var CartItems_PREF = "CartItem"
    internal var AreaId_PREF = "AreaId"
    internal var ApplicationVersionCode_PREF = "ApplicationVersionCode"
    internal var Balance_PREF = "balance"

    // Prayer times push and voice alarms
    internal var PrayerTimesPush_PREF = "PrayerTimesPush"
    internal var SpeedAlarmsVoice_PREF = "SpeedAlarmsVoice"
    internal var PlacesAlarmsVoice_PREF = "PlacesAlarmsVoice"

    //internal property to get the preference editor instance
    internal var preferenceEditor: SharedPreferences.Editor by Delegates.notNull()


    companion object {
        // Returns the same object on every call, so all callers share one appPrefence and one
        // editor field.
        fun getInstance(): Preferences = Holder.INSTANCE
    }

    /**
     * MODE_PRIVATE limits the file to this app; until this runs, every other member that reads
     * appPrefence throws.
     */
    fun InitializePreferences(context: Context) {
        appPrefence = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun getApplicationLocale(): String {
        // An absent key yields the empty-string fallback, so callers get "" rather than null
        // before the first save.
        return appPrefence.getString(ApplicationLocale_PREF, "")!!
    }

    fun SaveApplicationLocale(local: String) {
        // A new editor per call; commit writes to disk on the calling thread before returning, and
        // its boolean result is not read.
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(ApplicationLocale_PREF, local)
        preferenceEditor.commit()
    }

    fun SaveApplicationVersionCode(versionCode: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(ApplicationVersionCode_PREF, versionCode)
        preferenceEditor.commit()
    }

    fun getApplicationVersionCode(): String {
        return appPrefence.getString(ApplicationVersionCode_PREF, "")!!
    }

    fun saveUserToken(Token: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(Registration_Token_PREF, Token)
        preferenceEditor.commit()
    }

    fun getUserToken(): String {
        return appPrefence.getString(Registration_Token_PREF, "")!!
    }

    fun getUserPassword(): String {
        return appPrefence.getString(USER_Password_PREF, "")!!
    }

    fun saveUserPassword(userPassword: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(USER_Password_PREF, userPassword)
        preferenceEditor.commit()
    }

    /**
     * Defaults to false when the key was never written.
     */
    val isLanguageChanged: Boolean
        get() = appPrefence.getBoolean(languageChanged_PREF, false)

    fun saveLanguageChanged(value: Boolean) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putBoolean(languageChanged_PREF, value)
        preferenceEditor.commit()
    }

    fun isCardFirstUse(): Boolean {
        // Defaults to true, so the card counts as first use until saveCardFirstUse(false) is
        // called, and clearUserData sets it back to true.
        return appPrefence.getBoolean(Card_first_use_PREF, true)
    }

    fun saveCardFirstUse(value: Boolean) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putBoolean(Card_first_use_PREF, value)
        preferenceEditor.commit()
    }

    fun saveUserEmail(userEmail: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(USER_Email_PREF, userEmail)
        preferenceEditor.commit()
    }

    /**
     * The null fallback lets callers tell "never saved" apart from a saved empty string.
     */
    fun getParentResponseModel(): String? {
        return appPrefence.getString(ParentResponseModel_PREF, null)
    }

    fun saveParentResponseModel(parentResponseModel: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(ParentResponseModel_PREF, parentResponseModel)
        preferenceEditor.commit()
    }

    fun getCartItems(): String {
        return appPrefence.getString(CartItems_PREF, "")!!
    }

    fun saveCartItems(CartItem: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(CartItems_PREF, CartItem)
        preferenceEditor.commit()
    }

    fun getPrayerTimesPush(): Boolean {
        // All three alarm flags default to true, so they read as enabled until explicitly turned
        // off.
        return appPrefence.getBoolean(PrayerTimesPush_PREF, true)
    }

    fun savePrayerTimesPush(value: Boolean) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putBoolean(PrayerTimesPush_PREF, value)
        preferenceEditor.commit()
    }

    fun getSpeedAlarmsVoice(): Boolean {
        return appPrefence.getBoolean(SpeedAlarmsVoice_PREF, true)
    }

    fun saveSpeedAlarmsVoice(value: Boolean) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putBoolean(SpeedAlarmsVoice_PREF, value)
        preferenceEditor.commit()
    }

    fun getPlacesAlarmsVoice(): Boolean {
        return appPrefence.getBoolean(PlacesAlarmsVoice_PREF, true)
    }

    fun savePlacesAlarmsVoice(value: Boolean) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putBoolean(PlacesAlarmsVoice_PREF, value)
        preferenceEditor.commit()
    }

    /**
     * Null only if never saved; after clearUserData this returns "" instead of null.
     */
    fun getAreaId(): String? {
        return appPrefence.getString(AreaId_PREF, null)
    }

    fun saveAreaId(AreaId: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(AreaId_PREF, AreaId)
        preferenceEditor.commit()
    }

    /**
     * Same fallback rule as getAreaId: null before any save, "" after clearUserData.
     */
    fun getUserEmail(): String? {
        return appPrefence.getString(USER_Email_PREF, null)
    }

    fun getUserName(): String? {
        return appPrefence.getString(USER_NAME_PREF, null)
    }

    fun saveUserName(userName: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(USER_NAME_PREF, userName)
        preferenceEditor.commit()
    }

    fun getUserPhone(): String? {
        return appPrefence.getString(USER_PHONE_PREF, null)
    }

    fun saveUserPhone(userPhone: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(USER_PHONE_PREF, userPhone)
        preferenceEditor.commit()
    }

    /**
     * clearUserData does not touch this key, so the login type survives a reset.
     */
    fun getLoginType(): String? {
        return appPrefence.getString(LoginType_PREF, null)
    }

    fun saveLoginType(LoginType: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(LoginType_PREF, LoginType)
        preferenceEditor.commit()
    }

    fun saveUserID(userID: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(USER_ID_PREF, userID)
        preferenceEditor.commit()
    }

    /**
     * Returns "" both when unset and after clearUserData, so an empty result cannot distinguish
     * the two.
     */
    fun getUserID(): String {
        return appPrefence.getString(USER_ID_PREF, "")!!
    }

    fun saveAPIToken(APIToken: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(APIToken_PREF, APIToken)
        preferenceEditor.commit()
    }

    /**
     * Null before the first saveAPIToken, and "" after clearUserData.
     */
    val aPIToken: String?
        get() = appPrefence.getString(APIToken_PREF, null)

    fun saveBalance(balance: String) {
        preferenceEditor = appPrefence.edit()
        preferenceEditor.putString(Balance_PREF, balance)
        preferenceEditor.commit()
    }

    fun getBalance(): String? {
        return appPrefence.getString(Balance_PREF, null)
    }

    /**
     * Each save commits on its own, so this performs seven separate writes; keys such as phone,
     * balance, login type, cart items, locale and the registration token are left as they are.
     */
    fun clearUserData() {
        saveUserID("")
        saveAPIToken("")
        saveUserName("")
        saveUserEmail("")
        saveUserPassword("")
        saveCardFirstUse(true)
        saveAreaId("")
    }
}
