/*
 * Holds a nullable count of minutes and a nullable date.
 */
package com.ixvavio.farmaciasapp.io.model

import java.util.Date

data class VirtualStockTime(
    val minutes: Int?,
    val date: Date?
)
