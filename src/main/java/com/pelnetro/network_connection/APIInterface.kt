/*
 * Declares Retrofit calls whose endpoint path is supplied per call: the GET and the first POST
 * send an Authorization header and return a Call typed to String, while the RxJava POST sends a
 * map body and returns a Flowable.
 */
package com.pelnetro.network_connection

import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface APIInterface {

    /**
     * encoded = true tells Retrofit the path is already encoded, so slashes such as those in
     * place/store stay literal instead of being escaped.
     */
    @POST("{function}")
    fun doPostConnection(
        @Header("Authorization") token: String,
        @Path("function",encoded = true) function: String,
        @Body params: RequestBody): Call<String>

    @GET("{function}")
    fun doGetConnection(
        @Header("Authorization") token: String,
        @Path("function",encoded = true) function: String,
        @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>

    @POST("{function}")
    fun doPostConnectionUsingRX(@Path("function", encoded = true) function: String,
                                @Body params: Map<String, @JvmSuppressWildcards Any>
    ): Flowable<String>

}
