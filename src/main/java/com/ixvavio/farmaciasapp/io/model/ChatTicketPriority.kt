/*
 * Pairs a ticket priority's numeric id with its title text.
 */
package com.ixvavio.farmaciasapp.io.model

data class ChatTicketPriority(
    val id: Long,
    val title: String,
)
