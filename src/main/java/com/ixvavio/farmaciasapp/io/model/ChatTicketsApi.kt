/*
 * Wraps the ticket list read from the JSON key SupportTickets.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ChatTicketsApi(
    @SerializedName("SupportTickets") val supportTickets: List<ChatTicket>
)
