/*
 * Asks the cart service to delete the cart with the local cart's id.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart

internal suspend fun deleteCart(
    impl: ShoppingCartRepositoryImpl,
    cart: LocalShoppingCart
) = impl.shoppingCartService.deleteShoppingCart(cart.id)
