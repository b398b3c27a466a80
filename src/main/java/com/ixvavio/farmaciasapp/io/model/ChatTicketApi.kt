/*
 * Wraps a single ticket read from the JSON key SupportTicket.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ChatTicketApi(
    @SerializedName("SupportTicket") val supportTicket: ChatTicket
)
