package com.ixvavio.farmaciasapp.io.model

/**
 * Every field has a default, so Token() gives id 0 and null tokens.
 */
data class Token(
    val id: Long = 0,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val deviceToken: String? = null
)
