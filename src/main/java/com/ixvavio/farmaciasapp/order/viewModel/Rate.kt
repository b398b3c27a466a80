/*
 * Draft rating of one order; a score of 0 or a null delivery answer means unanswered.
 */
package com.ixvavio.farmaciasapp.order.viewModel

data class Rate(
    val store: Int = 0,
    val storeMessage: String = "",
    val delivery: Boolean? = null,
    val deliveryMessage: String = "",
    val app: Int = 0,
    val appMessage: String = ""
)
