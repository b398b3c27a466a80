/*
 * Wraps a list of chat messages read from the JSON key SupportTicketMessages.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ChatMessagesApi(
    @SerializedName("SupportTicketMessages")
    val supportTicketMessages: List<ChatMessage>
)
