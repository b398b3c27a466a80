/*
 * Requests alternatives for a cart from the service, keyed only by the local cart's id.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart

internal suspend fun fetchShoppingCartAlternatives(
    impl: ShoppingCartRepositoryImpl,
    cart: LocalShoppingCart
) = impl.shoppingCartService.getShoppingCartAlternatives(cart.id)
