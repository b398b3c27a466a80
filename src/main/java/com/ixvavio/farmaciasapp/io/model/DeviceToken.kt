package com.ixvavio.farmaciasapp.io.model

/**
 * upToDate is an Int rather than a Boolean, and defaults to 0.
 */
data class DeviceToken(
    val token: String,
    val upToDate: Int = 0
)
