/*
 * Empties the carts of the given pharmacies one at a time and logs each product removed for
 * analytics. When all are deleted, it reloads the shopping cart and then runs the callback.
 */
package com.ixvavio.farmaciasapp.shopping.viewModel

import android.content.Context
import com.ixvavio.farmaciasapp.io.model.Store

suspend fun ShoppingCartViewModel.deleteAllCarts(
    pharmacyIds: List<Store>,
    callback: () -> Unit,
    context: Context
) {
    pharmacyIds.forEach { pharmacy ->
        val pharmacyCart = state.shoppingCart.value?.carts?.find {
            it.pharmacy.id == pharmacy.id
        }

        // Logging reads the cached cart, so it must run before deleteCart. A pharmacy with no
        // cached cart is still deleted but logs nothing.
        pharmacyCart?.let { cart ->
            cart.products.forEach { offer ->
                analyticsRepository.logRemoveFromCart(
                    "BRL",
                    offer,
                    offer.quantity,
                    context
                )
            }
        }

        orderRepository.deleteCart(pharmacy.id)
    }
    getShoppingCart()
    callback()
}
