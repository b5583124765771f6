/*
 * Login reply returned by ComposioApi.login; every field, token included, is nullable.
 */
package com.lanteren.xs.android.core.tasks.retrofit

data class LoginResponse(
    val id: String?,
    val name: String?,
    val userName: String?,
    val token: String?,
    val refreshToken: String?
)
