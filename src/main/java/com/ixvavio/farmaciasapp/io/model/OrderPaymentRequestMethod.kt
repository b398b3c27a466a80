package com.ixvavio.farmaciasapp.io.model

/**
 * This id is an Int, while the other status and step ids are Long.
 */
data class OrderPaymentRequestMethod(
    val id: Int,
    val title: String,
    val icon: Icon?
)
