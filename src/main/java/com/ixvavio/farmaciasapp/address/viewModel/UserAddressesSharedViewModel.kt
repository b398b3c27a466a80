/*
 * Holds the address-screen state and loads it through the repositories. Each public method runs
 * its work inside withLoading, which receives the loading and exception holders from state (or
 * only exception, or neither). Results are written into the matching state field for observers to
 * read. deleteAllCarts reads state.shoppingCart, so it depends on getShoppingCart having filled it
 * first.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlinx.coroutines.Job

class UserAddressesSharedViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val orderRepository: OrderRepository = OrderRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    val state: UserAddressesState = UserAddressesState()
) : ViewModel() {
    /**
     * Loads the delivery address, then either loads the saved addresses for a signed-in user or
     * handles the no-user case, and calls callback at the end.
     */
    fun getUserAddresses(
        callSuccessListener: Boolean = false,
        callback: (() -> Unit)? = null
    ) =
        withLoading(state.loading, state.exception) {
            // Runs before the user check, so the delivery address is refreshed even when
            // getCurrentUser returns null.
            state.deliveryAddress.value = deliveryAddressRepository.getDeliveryAddress()
            userRepository.getCurrentUser(false)?.let {
                state.userAddresses.value = userRepository.getUserAddresses()
            } ?: run {
                // With no user, callSuccessListener true posts a one-shot success event and leaves
                // userAddresses unchanged; false clears userAddresses to null.
                if (callSuccessListener)
                    state.success.value = Event(true)
                else
                    state.userAddresses.value = null
            }
            callback?.invoke()
        }

    fun getDeliveryAddress() =
        withLoading(state.loading, state.exception) {
            state.deliveryAddress.value = deliveryAddressRepository.getDeliveryAddress()
        }

    fun deleteAddress(userAddress: Address) =
        withLoading(state.loading, state.exception) {
            // The list returned by the repository replaces the current userAddresses.
            state.userAddresses.value = userRepository.deleteAddress(userAddress)
        }

    fun setDeliveryAddress(userAddress: Address) =
        withLoading(state.loading, state.exception) {
            state.deliveryAddress.value = deliveryAddressRepository.setDeliveryAddress(userAddress)
        }

    fun validateShoppingCart(userAddress: Address) =
        withLoading(state.loading, state.exception) {
            state.validShoppingCarts.value = orderRepository.validateShoppingCart(userAddress)
        }

    fun getShoppingCartInfo() =
        withLoading(exception = state.exception) {
            state.shoppingCartInfo.value = orderRepository.getShoppingCartInfo()
        }

    fun getShoppingCart() =
        withLoading(exception = state.exception) {
            state.shoppingCart.value = orderRepository.getShoppingCart()
        }

    fun deleteAllCarts(pharmacyIds: List<Store>, context: Context, callback: () -> Unit) =
        withLoading(state.loading, state.exception) {
            // A removal is logged in BRL for each product in the cached cart whose pharmacy id
            // matches; if state.shoppingCart is null or has no match, nothing is logged.
            pharmacyIds.forEach { pharmacy ->
                state.shoppingCart.value?.carts?.find { it.pharmacy.id == pharmacy.id }?.let { cart ->
                    cart.products.forEach { product ->
                        analyticsRepository.logRemoveFromCart(
                            "BRL",
                            product,
                            product.quantity,
                            context
                        )
                    }
                }
                // Deletes the cart for this store even when no cached cart matched.
                orderRepository.deleteCart(pharmacy.id)
            }
            // Reached only after every deleteCart call returns without throwing.
            callback()
        }

    fun sendFirebaseEvent(key: String) =
        withLoading {
            analyticsRepository.noPayloadEvent(key)
        }
}
