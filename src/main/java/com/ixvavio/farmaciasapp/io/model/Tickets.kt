/*
 * Pairs a list of tickets, null by default, with a separate total count.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class Tickets(
    val tickets: List<Ticket>? = null,
    val total: Int
) : Serializable
