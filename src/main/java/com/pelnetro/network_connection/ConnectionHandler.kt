package com.pelnetro.network_connection

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Sends the app's requests through APIInterface, with the callbacks posted to the main thread.
 * The system property "pelnetro.baseUrl", when set, replaces the server's base URL.
 */
class ConnectionHandler private constructor() {

    companion object {
        fun getInstance(): ConnectionHandler = Holder.INSTANCE
    }

    private object Holder {
        val INSTANCE = ConnectionHandler()
    }

    /** One client for every request, so its connections and threads are shared. */
    private val okHttpClient = OkHttpClient()

    fun getApiInterface(baseUrl: String): APIInterface {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(APIInterface::class.java)
    }

    /**
     * onStartConnection runs first; then a 2xx answer reaches onSuccessConnection with its body,
     * any other answer onFailureConnection with its error body, and a failed call
     * onFailureConnection with the failure's message.
     */
    fun startPostMethod(token: String, url: String, body: RequestBody, connectionCallback: ConnectionCallback) {
        connectionCallback.onStartConnection()
        getApiInterface(System.getProperty("pelnetro.baseUrl") ?: URL().getBaseUrl())
            .doPostConnection(token, url, body).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    connectionCallback.onSuccessConnection(response.body())
                } else {
                    connectionCallback.onFailureConnection(response.errorBody()?.string())
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                connectionCallback.onFailureConnection(t.message)
            }
        })
    }
}
