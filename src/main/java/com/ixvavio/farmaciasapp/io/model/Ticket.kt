/*
 * Holds one ticket's summary as a Serializable value; only messages is mutable, and it starts at
 * 0.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

data class Ticket(
    val ticketId: Int,
    val type: String,
    val title: String,
    val subtitle: String,
    val orderId: String?,
    val updatedAt: Date,
    var messages: Int = 0
) : Serializable
