/*
 * Handles shopping-cart and order operations. Most methods wrap one OrderService call in `http`
 * and return its typed result. The cart's checkout choices are stored and read locally through
 * ShoppingCartInfoDAO. `sendOrder` turns a ShoppingCartInfo, such as one saved with
 * `insertShoppingCartInfo`, into a nested JSON order body. The other request bodies are built from
 * key/value pairs with `createJsonRequestBody`.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.OrderService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.dao.ShoppingCartInfoDAO
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.ApiOrders
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartPaymentMethods
import org.json.JSONObject

/**
 * `apiVerifier` is only handed to the Repository constructor and is not kept as a field here.
 */
class OrderRepositoryImpl(
        apiVerifier: ApiVerifier,
        private val orderService: OrderService,
        private val shoppingCartInfoDAO: ShoppingCartInfoDAO) : Repository(apiVerifier), OrderRepository {
    override suspend fun updateShoppingCartOfferQuantity(pharmacyId: Long, productId: Long,
                                                         offerId: Long, quantity: Int): ShoppingCart {
        return http {
            orderService.updateShoppingCartOfferQuantity(createJsonRequestBody(
                    "pharmacyId" to pharmacyId,
                    "productId" to productId,
                    "offerId" to offerId,
                    "quantity" to quantity))
        }
    }

    override suspend fun insertShoppingCartInfo(shoppingCartInfo: ShoppingCartInfo?) {
        // A null info is skipped, so nothing is written and any stored info stays as it was.
        shoppingCartInfo?.let {
            shoppingCartInfoDAO.insertShoppingCartInfo(shoppingCartInfo)
        }
    }

    override suspend fun getShoppingCartInfo(): ShoppingCartInfo? = shoppingCartInfoDAO.getShoppingCartInfo()

    override suspend fun validateShoppingCart(address: Address): ShoppingCart {
        return http {
            // The coordinates are sent as their `toString` text rather than as numbers.
            orderService.validateShoppingCart(address.lat.toString(), address.lng.toString())
        }
    }

    override suspend fun deleteCart(pharmacyId: Long): Void? {
        return http {
            // The endpoint takes a list of ids, so the single pharmacy is sent as a one-element
            // `pharmacyIds` list.
            orderService.deleteCart(createJsonRequestBody("pharmacyIds" to listOf(pharmacyId)))
        }
    }

    override suspend fun getShoppingCart(): ShoppingCart = http { orderService.getShoppingCart() }

    override suspend fun getShoppingCartPaymentMethods(shippingType: String): ShoppingCartPaymentMethods {
        return http {
            orderService.getShoppingCartPaymentMethods(shippingType)
        }
    }

    override suspend fun sendOrder(sessionId: String?, shoppingCartInfo: ShoppingCartInfo?,
                                   searchEngine: String?,
                                   addressId: String?, donate: Int?): ApiOrders {

        // A non-empty `selectedCardId` is checked first and wins over the method. For example,
        // method `"MONEY"` with a card id yields method, installments and cardId, with no
        // changeFor. If `shoppingCartInfo` is null, the else branch sends a null method.
        val payment = JSONObject(
                when {
                    shoppingCartInfo?.selectedCardId.isNullOrEmpty().not() -> {
                        mapOf("method" to shoppingCartInfo?.paymentMethod,
                                "installments" to shoppingCartInfo?.installments,
                                "cardId" to shoppingCartInfo?.selectedCardId
                        )
                    }
                    // Because `"MONEY"` equals the method here, `shoppingCartInfo` is known to be
                    // non-null, so no safe calls are needed.
                    shoppingCartInfo?.paymentMethod == "MONEY" -> mapOf("method" to shoppingCartInfo.paymentMethod,
                            "changeFor" to shoppingCartInfo.changeValue)

                    else -> {
                        mapOf("method" to shoppingCartInfo?.paymentMethod)
                    }
                })

        // A null or empty authorized person means DELIVERY. In that case `authorizedPerson` is
        // sent as an empty string; any other value means PICKUP with that person.
        val type = if (shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty()) "DELIVERY" else "PICKUP"
        val authorizedPerson = shoppingCartInfo?.pickupAuthorizedPerson ?: ""

        val shipping = JSONObject(mapOf("type" to type,
                                        "authorizedPerson" to authorizedPerson,
                                        "note" to shoppingCartInfo?.shoppingCartObservation))
        // Null values such as a missing `sessionId` or `addressId` stay in the list as pairs, so
        // their keys are still passed along.
        val orderRequest =  arrayListOf<Pair<String,Any?>>(Pair("antifraudSessionId", sessionId),
                                                        Pair("addressId", addressId),
                                                        Pair("payment", payment),
                                                        Pair("shipping", shipping))

        orderRequest.add(Pair("metadata", JSONObject(mapOf("searchEngine" to searchEngine))))

        // Unlike the other fields, `donate` is left out entirely when null rather than passed as a
        // null pair.
        if (donate != null) {
            orderRequest.add(Pair("donate", donate))
        }

        return http {
            orderService.sendOrder(createJsonRequestBody(
                    *orderRequest.toTypedArray()
            ))
        }
    }

    override suspend fun getOrders(): List<Order> = http { orderService.getOrders() }

    override suspend fun getOrder(orderId: String): Order = http { orderService.getOrder(orderId) }

    override suspend fun sendOrderRate(orderId: String, rate: Int) {
        // The response value is discarded; only completing the call matters to callers.
        http {
            orderService.sendOrderRate(orderId, createJsonRequestBody(
                    "rating" to JSONObject(mapOf(
                            "orderScore" to rate
                    ))
            ))
        }
    }

    override suspend fun confirmOrderDelivered(orderId: String, customerId: String) {
        http {
            orderService.confirmOrderDelivered(orderId, customerId)
        }
    }
}
