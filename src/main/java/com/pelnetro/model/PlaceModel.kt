/*
 * A serializable place record whose fields are all lateinit strings, so each must be set before it
 * is read.
 */
package com.pelnetro.model

import java.io.Serializable

class PlaceModel : Serializable {
    /**
     * Reading type while unset would throw, so callers can check it here first.
     */
    val isTypeInitialized: Boolean
        get() = ::type.isInitialized

    lateinit var created_at: String
    lateinit var id: String
    lateinit var lat: String
    lateinit var long: String
    lateinit var name: String
    lateinit var name_ar: String
    lateinit var name_en: String
    lateinit var type: String
    lateinit var type_name: String
    lateinit var updated_at: String
    lateinit var confirmed: String
    lateinit var deleted_at: String
    lateinit var user_id: String
}
