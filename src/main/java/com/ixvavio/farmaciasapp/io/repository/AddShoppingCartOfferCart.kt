/*
 * Forwards an offer and its quantity to the cart service, which addresses the cart by its id
 * alone.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart

internal suspend fun addShoppingCartOfferCart(
    impl: ShoppingCartRepositoryImpl,
    cart: LocalShoppingCart,
    offerId: Long,
    quantity: Int
) = impl.shoppingCartService.addShoppingCartOffer(cart.id, offerId, quantity)
