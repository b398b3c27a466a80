/*
 * Holds a weekday's numeric id and its display title.
 */
package com.ixvavio.farmaciasapp.io.model

data class Weekday(
    val id: Int,
    val title: String
)
