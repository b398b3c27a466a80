/*
 * Backs an order screen: each action runs repository calls through withLoading, which gets the
 * state's loading and exception holders where shown, and writes results into the shared OrderState
 * for the UI to observe. Confirming delivery and rating an order both reload the order and user
 * afterward. Analytics events read the order already held in state, so getOrder must run first for
 * sendFirebaseEvent to send anything.
 */
package com.ixvavio.farmaciasapp.order.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import org.jsoup.Jsoup

class OrderViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val orderRepository: OrderRepository = OrderRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    private val eventRepository : EventRepository = EventRepository.create(),
    val state: OrderState = OrderState(),
) : ViewModel() {

    fun getOrder(orderId: String) = withLoading(state.loading, state.exception) {
        state.order.value = orderRepository.getOrder(orderId)
        state.user.value = userRepository.getCurrentUser()
    }

    fun getUserIp(url: String) = withLoading(state.loading, state.exception) {
        // The block ends as soon as the thread starts, so the IP arrives later through postValue,
        // which can be called from the background thread.
        state.loading.value = Event(true)

        // The page is fetched off the main thread; any failure falls back to "0.0.0.0"
        val thread = Thread {
            try {
                state.userIp.postValue(Jsoup.connect(url).get().body().text() ?: "0.0.0.0")
            } catch (e: Exception) {
                state.userIp.postValue("0.0.0.0")
            }
        }
        thread.start()
    }

    fun getPaymentCard(cardId: String?) = withLoading(state.loading, state.exception) {
        // A null list or no matching id leaves paymentCard null; a null cardId matches only a card
        // whose id is null.
        state.paymentCard.value =
            userRepository.getPaymentCards()?.firstOrNull { it.id == cardId }
    }

    fun confirmOrderDelivered(orderId: String) = withLoading(state.loading, state.exception) {
        // With no current user an empty id is sent.
        orderRepository.confirmOrderDelivered(orderId, userRepository.getCurrentUser()?.id.orEmpty())
        getOrder(orderId)
    }

    fun sendOrderRate(order: Order, rate: Int) = withLoading(state.loading, state.exception) {
        sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseOrderInternalEvents.CLICK_RATING.key)
        orderRepository.sendOrderRate(order.id, rate)
        state.rateOrderSuccess.value = Event(rate)
        getOrder(order.id)
    }

    fun sendFirebaseEvent(key: String) = withLoading {
        // Without a loaded order the event is skipped silently.
        val order = state.order.value ?: return@withLoading
        analyticsRepository.ordersEvent(
            key,
            order,
            userRepository.getCurrentUser()?.id ?: ""
        )
    }

    fun sendEventOtherLinx() = withLoading {
        val user = userRepository.getCurrentUser()
        val linx = UserLinx(user?.id, user?.email)
        eventRepository.sendEventLinx("other", linx)
    }
}
