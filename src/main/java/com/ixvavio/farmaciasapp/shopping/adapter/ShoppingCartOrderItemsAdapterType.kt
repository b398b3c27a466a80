/*
 * Row types for the cart items list, with one constant.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

enum class ShoppingCartOrderItemsAdapterType {
    SHOP_CART_ITEM,
}
