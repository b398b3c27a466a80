package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * messages holds an Int count, not the message objects themselves.
 */
data class PollingMessage(
    val ticketId: Int,
    val messages: Int
) : Serializable
