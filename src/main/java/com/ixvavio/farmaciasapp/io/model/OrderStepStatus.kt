/*
 * Describes the status of an order step as an id and a title.
 */
package com.ixvavio.farmaciasapp.io.model

data class OrderStepStatus(
    val id: Long,
    val title: String
)
