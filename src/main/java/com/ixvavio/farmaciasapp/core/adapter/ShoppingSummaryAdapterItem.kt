/*
 * Pairs a summary row type with its pharmacy cart, which may be null.
 */
package com.ixvavio.farmaciasapp.core.adapter

import com.ixvavio.farmaciasapp.io.model.Cart

data class ShoppingSummaryAdapterItem(
    val type: ShoppingSummaryAdapterType,
    val cart: Cart? = null
)
