/*
 * Loads the user, the shopping cart, the open-ticket check and the polling messages from the
 * repositories, then publishes each result into the shared HomeState. Every call runs its work
 * inside withLoading. The user, cart and logout calls pass state.exception to withLoading, while
 * openPolling and getPollingMessageRemote pass none.
 */
package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.TicketsRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

class HomeViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val orderRepository: OrderRepository = OrderRepository.create(),
    private val ticketsRepository: TicketsRepository = TicketsRepository.create(),
    val state: HomeState = HomeState(),
): ViewModel() {

    fun getCurrentUser() = withLoading(
        exception = state.exception
    ){
        val user = userRepository.getCurrentUser()
        // The user is assigned only after getCurrentUser returns, so a failing fetch leaves the
        // previous value in place.
        state.currentUser.value = user
    }

    fun getShoppingCart() = withLoading(
        exception = state.exception
    ){
        var result = orderRepository.getShoppingCart()
        // A loaded cart without entries gets its info record created
        if(result?.carts?.isEmpty() == true) {
            orderRepository.insertShoppingCartInfo(
                ShoppingCartInfo(
                    id = 1
                )
            )
        }
        state.shoppingCart.value = result
    }

    fun logout(
        callback: () -> Unit,
    ) = withLoading(
        exception = state.exception
    ){
        userRepository.logout()
        // The callback runs only after logout returns normally; if logout throws, the callback is
        // skipped.
        callback()
    }

    fun openPolling() = withLoading {
        // Only the total matters, so the first page is requested.
        val tickets = ticketsRepository.getTickets(status = "open", page = 1)
        // A total of 3 gives true and a total of 0 gives false.
        val hasOpenTickets = tickets?.total.orZero() > 0
        state.openTickets.value = Event(hasOpenTickets)
    }

    fun getPollingMessageRemote() = withLoading {
        val messages = ticketsRepository.getPollingMessageRemote()
        state.pollingUpdate.value = Event(messages)
    }
}
