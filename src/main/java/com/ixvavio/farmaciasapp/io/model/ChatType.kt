/*
 * Wraps a single non-null customer, typed as ChatMessageCustomer.
 */
package com.ixvavio.farmaciasapp.io.model

data class ChatType(
    val customer: ChatMessageCustomer
)
