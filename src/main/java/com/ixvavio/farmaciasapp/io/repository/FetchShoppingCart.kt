/*
 * Fetches the cart from the service by the local cart's id; its other local fields go unused.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart

internal suspend fun fetchShoppingCart(
    impl: ShoppingCartRepositoryImpl,
    cart: LocalShoppingCart
) = impl.shoppingCartService.getShoppingCart(cart.id)
