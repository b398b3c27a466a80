/*
 * Drives the orders screen by calling repositories inside withLoading blocks and publishing the
 * results into the shared OrdersState. Fetching, reordering and rating pass the state's loading
 * and exception channels to withLoading, while the analytics and event sends pass neither. Rating
 * chains into a forced order reload, so the list follows each accepted rate.
 */
package com.ixvavio.farmaciasapp.order.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.CartRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

class OrdersViewModel(
    private val orderRepository: OrderRepository = OrderRepository.create(),
    private val cartRepository: CartRepository = CartRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: OrdersState = OrdersState()
) : ViewModel() {


    fun sendEventOtherLinx() = withLoading {
        val currentUser = userRepository.getCurrentUser()
        // A missing current user still sends the event, with a null id and email.
        val linxOther = UserLinx(currentUser?.id, currentUser?.email)
        eventRepository.sendEventLinx("other", linxOther)
    }

    fun getOrders(forceRefresh: Boolean = false) = withLoading(state.loading, state.exception) {
        // Without forceRefresh, the repository is hit only on the first load; any later call
        // reuses whatever list is already held.
        if (!forceRefresh && state.orders.value != null) {
            // Re-emit the cached list instead of fetching it again
            state.orders.value = state.orders.value
        } else {
            state.orders.value = orderRepository.getOrders()
        }
    }

    fun redoOrder(orderId: String) = withLoading(state.loading, state.exception) {
        cartRepository.redoOrder(orderId)
        state.redoOrderSuccess.value = Event(true)
    }

    fun sendOrderRate(orderId: String, rate: Int) = withLoading(state.loading, state.exception) {
        orderRepository.sendOrderRate(orderId, rate)
        state.rateOrderSuccess.value = Event(rate)
        // Forces a fetch past the cache so the list shows the new rating; it runs only after
        // sendOrderRate returns without throwing.
        getOrders(forceRefresh = true)
    }

    fun sendFirebaseEvent(key: String, order: Order) = withLoading {
        // No signed-in user yields an empty id rather than a null one.
        val idUser = userRepository.getCurrentUser()?.id.orEmpty()
        analyticsRepository.ordersEvent(key, order, idUser)
    }

    fun sendFirebaseEmptyEvent(key: String) = withLoading {
        analyticsRepository.noPayloadEvent(key)
    }

}
