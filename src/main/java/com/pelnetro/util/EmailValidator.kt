/*
 * Checks email strings against one regular expression that is compiled once, inside a singleton
 * created lazily on first use.
 */
package com.pelnetro.util

import java.util.regex.Matcher
import java.util.regex.Pattern

class EmailValidator {

    companion object {
        val instance: EmailValidator by lazy { Holder.INSTANCE }
    }

    private constructor() {}
    private object Holder { val INSTANCE = EmailValidator() }

    private val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    private var pattern: Pattern? = null
    private var matcher: Matcher? = null

    init {
        pattern = Pattern.compile(EMAIL_PATTERN)
    }

    fun validate(email: String): Boolean {
        matcher = pattern!!.matcher(email)
        return matcher!!.matches()

    }
}
