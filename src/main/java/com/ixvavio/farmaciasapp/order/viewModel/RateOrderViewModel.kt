/*
 * Loads an order and builds a draft rating through setters, each of which replaces the Rate in
 * state with a copy that changes one field. rateOrder reads that draft and sends any chosen store
 * score, then opens a rating ticket when any answer is low. getOrder must finish before rateOrder
 * is called.
 */
package com.ixvavio.farmaciasapp.order.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.repository.ChatRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import kotlinx.coroutines.Job

class RateOrderViewModel(
    private val orderRepository: OrderRepository = OrderRepository.create(),
    private val chatRepository: ChatRepository = ChatRepository.create(),
    val state: RateOrderState = RateOrderState()
) : ViewModel() {

    /**
     * Looks the order up by its id as a string and publishes the result to state.order.
     */
    fun getOrder(orderId: Long): Job = withLoading(state.loading, state.exception) {
        val order = orderRepository.getOrder(orderId.toString())
        state.order.value = order
    }

    fun rateOrder(callback: () -> Unit): Job = withLoading(state.loading, state.exception) {
        // Throws if the order or rate is null, so the order must already be loaded.
        val id = state.order.value!!.id
        val storeRate = state.rate.value!!.store.takeIf { it > 0 }
        // Turns the yes/no delivery answer into a score: true gives 5, false gives 1, and no
        // answer stays null.
        val deliveryRate = state.rate.value!!.delivery?.let{ if (it) 5 else 1 }
        val appRate = state.rate.value!!.app.takeIf { it > 0 }
        val storeMessage = state.rate.value!!.storeMessage
        val deliveryMessage = state.rate.value!!.deliveryMessage
        val appMessage = state.rate.value!!.appMessage

        // A store score of 0 is treated as unanswered and sends nothing; a score of 3 is sent as 3
        // times Store.RATING_DIV_VALUE.
        storeRate?.let { orderRepository.sendOrderRate(id, it * Store.RATING_DIV_VALUE) }

        // Low ratings additionally open a support ticket
        if (state.rate.value!!.store in 1..2 || state.rate.value!!.delivery == false || state.rate.value!!.app in 1..2) {
            // For example, a store score of 2, a delivery answer of false or an app score of 1
            // triggers this; a score of 0 alone never does.
            val subject = "Avaliação ${state.order.value!!.id}"
            val message = "${state.rate.value!!.storeMessage}\n${state.rate.value!!.deliveryMessage}\n${state.rate.value!!.appMessage}"
            val orderId = state.order.value!!.id.toLong()
            val deliveryRate = state.rate.value!!.delivery?.let { if (it) 5 else 1 }
            val storeRate = state.rate.value!!.store.takeIf { it > 0 }
            val appRate = state.rate.value!!.app.takeIf { it > 0 }
            chatRepository.createRateTicket(subject, message, orderId, deliveryRate, storeRate, appRate)
        }
        // Not reached if either request throws.
        callback()
    }

    fun setStore(store: Int) {
        // Does nothing if rate is null; the state's default makes it an empty Rate.
        state.rate.value = state.rate.value?.copy(store = store)
    }

    fun setStoreMessage(storeMessage: String) {
        state.rate.value = state.rate.value?.copy(storeMessage = storeMessage)
    }

    fun setDelivery(delivery: Boolean) {
        state.rate.value = state.rate.value?.copy(delivery = delivery)
    }

    fun setDeliveryMessage(deliveryMessage: String) {
        state.rate.value = state.rate.value?.copy(deliveryMessage = deliveryMessage)
    }

    fun setApp(app: Int) {
        state.rate.value = state.rate.value?.copy(app = app)
    }

    fun setAppMessage(appMessage: String) {
        state.rate.value = state.rate.value?.copy(appMessage = appMessage)
    }

}
