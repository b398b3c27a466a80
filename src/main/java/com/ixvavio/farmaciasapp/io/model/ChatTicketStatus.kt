/*
 * Holds a ticket status as an id and title pair.
 */
package com.ixvavio.farmaciasapp.io.model

data class ChatTicketStatus(
    val id: Long,
    val title: String
)
