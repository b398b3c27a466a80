/*
 * Declares the cart and order operations: reading, validating and deleting carts, changing offer
 * quantities, storing cart info, listing payment methods, and sending, reading, confirming and
 * rating orders. The companion builds the implementation from the remote API verifier, the order
 * service and the cart info DAO.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.ApiOrders
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartPaymentMethods

interface OrderRepository {
    suspend fun getShoppingCart(): ShoppingCart?
    suspend fun deleteCart(pharmacyId: Long): Void?
    suspend fun getShoppingCartInfo(): ShoppingCartInfo?

    suspend fun getOrders(): List<Order>

    suspend fun getOrder(orderId: String): Order?

    suspend fun confirmOrderDelivered(orderId: String, customerId: String)

    suspend fun sendOrderRate(orderId: String, rate: Int)

    /**
     * The offer is identified by pharmacy, product and offer ids together, and the result is a
     * nullable cart.
     */
    suspend fun updateShoppingCartOfferQuantity(pharmacyId: Long, productId: Long, offerId: Long, quantity: Int): ShoppingCart?

    suspend fun insertShoppingCartInfo(shoppingCartInfo: ShoppingCartInfo?)
    suspend fun getShoppingCartPaymentMethods(shippingType: String): ShoppingCartPaymentMethods?

    suspend fun validateShoppingCart(address: Address): ShoppingCart?

    suspend fun sendOrder(sessionId: String?,
                          shoppingCartInfo: ShoppingCartInfo?,
                          searchEngine: String?,
                          addressId: String?,
                          donate: Int?): ApiOrders?

    companion object {
        // Each call builds a new OrderRepositoryImpl, so callers who need one shared instance must
        // keep the result themselves.
        fun create() = OrderRepositoryImpl(RemoteApiVerifier,
                RetrofitInitializer.orderService(), DatabaseInitializer.shoppingCartInfoDao())
    }
}
