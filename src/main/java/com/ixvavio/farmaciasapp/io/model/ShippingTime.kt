/*
 * Pairs a minute count with a date kept as raw text.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class ShippingTime(
    val minutes: Int,
    val date: String
): Serializable
