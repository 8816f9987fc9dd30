/*
 * Receives FacebookHelper's login outcome: profile id, name and email, or a failure.
 */
package com.pelnetro.social_login

interface OnFacebookLogin {

    fun onLoginSuccess(fb_id: String, fb_name: String, fb_email: String)

    fun onLoginFail()

}
