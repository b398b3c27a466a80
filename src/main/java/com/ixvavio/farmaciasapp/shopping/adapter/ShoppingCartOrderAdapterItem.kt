/*
 * Pairs a row type with an optional cart, which defaults to null.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import com.ixvavio.farmaciasapp.io.model.Cart

data class ShoppingCartOrderAdapterItem(
    val type: ShoppingCartOrderAdapterType,
    val cart: Cart? = null
)
