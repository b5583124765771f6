/*
 * Declares two Retrofit suspend calls: GET login sends credentials as query parameters and returns
 * a LoginResponse, while POST sendAlarm sends an AlarmRequest body under a token header.
 */
package com.lanteren.xs.android.core.tasks.retrofit

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ComposioApi {
    @GET("v1/user/login")
    suspend fun login(
        @Header("api_Key") apiKey: String,
        @Query("userName") userName: String,
        @Query("password") password: String,
        @Query("phoneNo") phoneNumber: String
    ): LoginResponse

    @POST("v1/alarm/send")
    suspend fun sendAlarm(
        @Header("token") token: String,
        @Body request: AlarmRequest
    )
}
