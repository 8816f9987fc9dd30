/*
 * A serializable notification record made of lateinit strings, several of them internal; id,
 * title, body and type each expose an initialization check.
 */
package com.pelnetro.model

import java.io.Serializable

class PushNotificationModel : Serializable {
    val isIdInitialized: Boolean
        get() = ::id.isInitialized

    val isTitleInitialized: Boolean
        get() = ::title.isInitialized

    val isBodyInitialized: Boolean
        get() = ::body.isInitialized

    val isTypeInitialized: Boolean
        get() = ::type.isInitialized

    internal lateinit var id: String

    lateinit var user_id: String

    internal lateinit var title: String

    internal lateinit var body: String

    internal lateinit var type: String

    lateinit var created_at: String

    /**
     * url has no matching check, so reading it while unset throws.
     */
    internal lateinit var url: String
}
