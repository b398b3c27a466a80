/*
 * Pairs a title with a numeric value. Only selected is mutable, so it can be toggled in place.
 */
package com.ixvavio.farmaciasapp.io.model

data class OrderOption(
    val title: String,
    val value: Long,
    var selected: Boolean
)
