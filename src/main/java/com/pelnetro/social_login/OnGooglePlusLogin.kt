/*
 * Receives GooglePlusHelper's sign-in outcome, plus GoogleApiClient connection failures reported
 * after initialization.
 */
package com.pelnetro.social_login

import com.google.android.gms.common.ConnectionResult

interface OnGooglePlusLogin {

    fun onLoginSuccess(gp_id: String, gp_name: String, gp_email: String)

    fun onLoginFail()

    fun onConnectionFailed(connectionResult: ConnectionResult)

}
