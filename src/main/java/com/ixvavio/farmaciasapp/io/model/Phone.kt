/*
 * Data class holding a phone's id, area and number as separate strings.
 */
package com.ixvavio.farmaciasapp.io.model

data class Phone(
    val id: Long,
    val area: String,
    val phone: String
)
