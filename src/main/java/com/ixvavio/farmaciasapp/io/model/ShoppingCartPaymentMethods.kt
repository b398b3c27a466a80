/*
 * Pairs the payment method names with the options for each method.
 */
package com.ixvavio.farmaciasapp.io.model

data class ShoppingCartPaymentMethods(
    val methods: List<String>,
    val options: ShoppingCartPaymentOptions
)
