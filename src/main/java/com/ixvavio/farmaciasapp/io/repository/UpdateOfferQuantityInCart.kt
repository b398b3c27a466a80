/*
 * Sets an offer's quantity through the service's item-quantity call, where
 * addShoppingCartOfferCart instead adds the offer with a quantity.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart

internal suspend fun updateOfferQuantityInCart(
    impl: ShoppingCartRepositoryImpl,
    cart: LocalShoppingCart,
    offerId: Long,
    quantity: Int
) = impl.shoppingCartService.updateShoppingCartItemQuantity(cart.id, offerId, quantity)
