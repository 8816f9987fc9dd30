/*
 * Listener for a connection's start and its string success or failure result.
 */
package com.pelnetro.network_connection

interface ConnectionCallback {

    fun onStartConnection()

    fun onSuccessConnection(response:String?)

    fun onFailureConnection(errorMessage:String?)
}
