/*
 * Pairs a minute count with a Date and is Serializable.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

data class PhysicalStockTime(
    val minutes: Int,
    val date: Date
) : Serializable
