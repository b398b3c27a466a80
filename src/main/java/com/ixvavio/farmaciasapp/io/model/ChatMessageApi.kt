/*
 * Wraps one chat message, read from the JSON key SupportTicketMessage.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ChatMessageApi(
    @SerializedName("SupportTicketMessage")
    val supportTicketMessage: ChatMessage
)
