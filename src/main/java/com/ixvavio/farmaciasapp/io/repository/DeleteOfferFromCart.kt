/*
 * Removes one offer from a cart through the service, sending only the cart's id and the offer id.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart

internal suspend fun deleteOfferFromCart(
    impl: ShoppingCartRepositoryImpl,
    cart: LocalShoppingCart,
    offerId: Long
) = impl.shoppingCartService.deleteShoppingCartOffer(cart.id, offerId)
