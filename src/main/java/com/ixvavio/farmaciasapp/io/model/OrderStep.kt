/*
 * Describes one step of an order's progress: a title, an optional complement and its status.
 */
package com.ixvavio.farmaciasapp.io.model

data class OrderStep(
    val id: Long,
    val title: String,
    val complement: String? = null,
    val status: OrderStepStatus
)
