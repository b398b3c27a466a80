/*
 * Fetches orders by id one after another and publishes them to state.order in request order.
 */
package com.ixvavio.farmaciasapp.shopping.viewModel

import com.ixvavio.farmaciasapp.io.model.Order

suspend fun ShoppingCartViewModel.getOrder(orderIdList: List<String>) {
    val orderList = mutableListOf<Order>()
    orderIdList.forEach { orderId ->
        val order = orderRepository.getOrder(orderId)
        order?.let { orderList.add(it) }
    }

    // Ids that return null are dropped, so empty input gives an empty list.
    state.order.value = orderList.toList()
}
