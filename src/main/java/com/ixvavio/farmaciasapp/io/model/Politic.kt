/*
 * Pairs a text with an optional update date, which is null when omitted.
 */
package com.ixvavio.farmaciasapp.io.model

import java.util.Date

data class Politic(
    val text: String,
    val updatedAt: Date? = null
)
