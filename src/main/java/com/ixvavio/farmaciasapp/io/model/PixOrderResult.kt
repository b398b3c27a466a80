/*
 * Holds QR content, QR image and two expiry values; each defaults to null, so any subset can be
 * supplied.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

data class PixOrderResult(
    val qrContent: String? =null,
    val qrImage: String? = null,
    val expiration: Long? = null,
    val expiresIn: Date? = null
) : Serializable
