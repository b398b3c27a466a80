/*
 * Carries only a customer's numeric id for a chat message.
 */
package com.ixvavio.farmaciasapp.io.model

data class ChatMessageCustomer(
    val id: Long
)
