/*
 * Nullable counters for order, notifications and tickets, decoded by Gson using their property
 * names as keys.
 */
package com.ixvavio.farmaciasapp.io.model

data class Badges(
    val order: Int?,
    val notifications: Int?,
    val tickets: Int?
)
