/*
 * Describes a ticket type by its numeric id and title.
 */
package com.ixvavio.farmaciasapp.io.model

data class ChatTicketType(
    val id: Long,
    val title: String
)
