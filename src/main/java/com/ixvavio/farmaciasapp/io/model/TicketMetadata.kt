package com.ixvavio.farmaciasapp.io.model

import java.util.Date

/**
 * Ticket Metadata
 */
data class TicketMetadata(
        val viewName: String?,
        val date: Date?,
        val systemVersion: String?,
        val system: String?,
        val version: String?,
        val build: String?,
        val message: String?,
        val request: String?
)
