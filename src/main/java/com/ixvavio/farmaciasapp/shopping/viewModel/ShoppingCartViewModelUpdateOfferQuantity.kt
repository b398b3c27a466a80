/*
 * Changes one cart item's quantity. It logs a one-unit add or remove by comparing the new and old
 * quantities, sends the change to the repository, stores the returned cart, and then runs the
 * callback.
 */
package com.ixvavio.farmaciasapp.shopping.viewModel

import android.content.Context
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem

suspend fun ShoppingCartViewModel.updateOfferQuantity(
    quantity: Int,
    shoppingCartItem: ShoppingCartItem,
    context: Context,
    pharmacyId: Long,
    callback: () -> Unit,
) {
    // Only the direction is logged: going from 2 to 5 logs one add with quantity 1, and an
    // unchanged quantity logs nothing.
    if (quantity > shoppingCartItem.quantity)
        analyticsRepository.logAddToCart(
            currency = "BRL",
            shoppingCartItem = shoppingCartItem,
            quantity = 1,
            context = context
        )
    else if (quantity < shoppingCartItem.quantity)
        analyticsRepository.logRemoveFromCart(
            currency = "BRL",
            shoppingCartItem = shoppingCartItem,
            quantity = 1,
            context = context
        )

    state.currentShoppingCartInfo.value = shoppingCartItem
    val shoppingCart = orderRepository.updateShoppingCartOfferQuantity(
        pharmacyId = pharmacyId,
        productId = shoppingCartItem.productId.toLong(),
        offerId = shoppingCartItem.offerId.toLong(),
        quantity = quantity
    )
    // The returned cart is stored even when it is null. The change event is sent only for a
    // non-null cart.
    state.shoppingCart.value = shoppingCart
    shoppingCart?.let {
        sendEventChanceCart(it)
    }

    callback()
}
