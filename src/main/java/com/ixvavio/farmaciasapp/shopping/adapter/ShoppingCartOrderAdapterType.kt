/*
 * Row types for the cart order list, with one constant.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

enum class ShoppingCartOrderAdapterType {
    SHOP_CART_ORDER,
}
