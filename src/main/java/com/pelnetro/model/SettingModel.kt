/*
 * Holds a flat, serializable set of site settings as strings, with Arabic and English variants of
 * names, addresses, logos, about and terms texts, and meta descriptions.
 */
package com.pelnetro.model

import java.io.Serializable

class SettingModel : Serializable
{
    // Every property is lateinit, so reading one before it is assigned throws
    // UninitializedPropertyAccessException.
    lateinit var id:String
    lateinit var name:String
    lateinit var name_ar:String
    lateinit var name_en:String
    lateinit var noreply_email:String
    lateinit var phone:String
    lateinit var support_email:String
    lateinit var address_ar:String
    lateinit var address_en:String
    lateinit var logo:String
    lateinit var logo_ar:String
    lateinit var logo_en:String
    lateinit var facebook:String
    lateinit var twitter:String
    lateinit var google_plus:String
    lateinit var instagram:String
    lateinit var youtube:String
    lateinit var android_app:String
    lateinit var ios_app:String
    lateinit var about:String
    lateinit var about_ar:String
    lateinit var about_en:String
    lateinit var terms_ar:String
    lateinit var terms_en:String
    // Coordinates are kept as text, so callers must parse them before numeric use.
    lateinit var latitude:String
    lateinit var longitude:String
    lateinit var meta_description_ar:String
    lateinit var meta_description_en:String
    lateinit var under_maintenance:String
    lateinit var created_at:String
    lateinit var updated_at:String
    lateinit var deleted_at:String
}
