/*
 * Sends analytics events (generic, transaction, search, click, product view and cart change) to an
 * event service and a click-tracking service. Each method builds its payload from pairs of source,
 * API key, secret key and a device id fetched through the token repository, and adds a nested user
 * object when the user has an id. Each payload goes to createJsonRequestBody, and the service call
 * runs inside the inherited http block. Every method first checks eventFlag, so the class sends
 * nothing if that flag is false.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.EventService
import com.ixvavio.farmaciasapp.io.api.LinxService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.ProductLinx
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.UserLinx

import org.json.JSONObject

class EventRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val eventsService: EventService,
    private val linxService: LinxService,
    private val tokenRepository: TokenRepository
) : Repository(apiVerifier), EventRepository {

    /**
     * Checked at the start of every send method. No method sends an event while it is false.
     */
    private val eventFlag = true

    // Device token obtained through a client-credentials token request
    private suspend fun deviceId(): String? = tokenRepository.getToken(
        "client_credentials",
        "YOUR_CLIENT_ID",
        "YOUR_CLIENT_SECRET",
        "mobile_all"
    )?.deviceToken

    /**
     * The type string is passed through as the event name. The user object is sent only when
     * user.id is neither null nor empty. Otherwise the body carries just the source, keys and
     * device id.
     */
    override suspend fun sendEventLinx(type: String, user: UserLinx) {
        if (eventFlag) {
            http {
                eventsService.sendEventLinx(
                    type,
                    if (user.id.isNullOrEmpty()) {
                        // Here deviceId() may yield null, and it is passed unchanged, with no
                        // empty-string fallback as in the later methods.
                        createJsonRequestBody(
                            Pair("source", "app"),
                            Pair("apiKey", "YOUR_API_KEY"),
                            Pair("secretKey", "YOUR_SECRET_KEY"),
                            Pair("deviceId", deviceId())
                        )
                    } else {
                        createJsonRequestBody(
                            Pair("source", "app"),
                            Pair("apiKey", "YOUR_API_KEY"),
                            Pair("secretKey", "YOUR_SECRET_KEY"),
                            Pair("deviceId", deviceId()),
                            Pair(
                                "user",
                                JSONObject(
                                    mapOf(
                                        "id" to user.id,
                                        "email" to user.email,
                                        "allowMailMarketing" to user.allowMailMarketing,
                                    )
                                )
                            )
                        )
                    }
                )
            }
        }
    }

    /**
     * Posts as the "transaction" event type through the same sendEventLinx endpoint. The total
     * comes from totalPrice as given and is not summed from listItems. The user object is always
     * attached, even when user.id is null.
     */
    override suspend fun sendEventTransactionLinx(
        user: UserLinx,
        idCheckout: String,
        totalPrice: Double,
        listItems: List<ProductLinx>
    ) {
        if (eventFlag) {
            http {
                eventsService.sendEventLinx(
                    "transaction",
                    createJsonRequestBody(
                        Pair("source", "app"),
                        Pair("apiKey", "YOUR_API_KEY"),
                        Pair("secretKey", "YOUR_SECRET_KEY"),
                        Pair("deviceId", deviceId()),
                        Pair("id", idCheckout),
                        Pair(
                            "items",
                            listItems.map {
                                // One JSON object per product with pid, price, sku and quantity.
                                // An empty listItems gives an empty items array.
                                JSONObject(
                                    mapOf(
                                        "pid" to it.pid,
                                        "price" to it.price,
                                        "sku" to it.sku,
                                        "quantity" to it.quantity
                                    )
                                )
                            }
                        ),
                        Pair("total", totalPrice),
                        Pair(
                            "user",
                            JSONObject(
                                mapOf(
                                    "id" to user.id,
                                    "email" to user.email,
                                    "allowMailMarketing" to user.allowMailMarketing,
                                )
                            )
                        )
                    )
                )
            }
        }
    }

    /**
     * Chooses the endpoint by result count. For example, zero offers goes to sendEventEmptySearch
     * and three offers goes to sendEventSearch, with the same request body either way.
     */
    override suspend fun sendEventSearch(
        term: String,
        searchOffers: SearchOffersApi,
        user: UserLinx
    ): Unit {
        if (eventFlag) {
            val listItems = mutableListOf<Pair<String, Any?>>()
            // Ids are sent as strings. Items are plain maps here, not JSONObject as in the
            // transaction event.
            val items = searchOffers.offers.map {
                mapOf(
                    "pid" to it.product.id.toString(),
                    "sku" to it.offer.id.toString()
                )
            }
            listItems.add(Pair("query", term))
            listItems.add(Pair("items", items))
            // A null searchId and a null device id become empty strings, so those keys are always
            // present.
            listItems.add(Pair("searchId", searchOffers.searchId ?: ""))
            listItems.add(Pair("source", "app"))
            listItems.add(Pair("apiKey", "YOUR_API_KEY"))
            listItems.add(Pair("secretKey", "YOUR_SECRET_KEY"))
            listItems.add(Pair("deviceId", deviceId() ?: ""))
            // Unlike sendEventLinx, only null is tested. An empty user.id still attaches the user
            // object.
            if (user.id != null) {
                listItems.add(
                    Pair(
                        "user",
                        JSONObject(
                            mapOf(
                                "id" to user.id,
                                "email" to user.email,
                                "allowMailMarketing" to user.allowMailMarketing,
                            )
                        )
                    )
                )
            }
            // The list is spread into varargs, so pair order follows the add calls above.
            val request = createJsonRequestBody(*listItems.toTypedArray())

            if (items.isNotEmpty()) {
                http { eventsService.sendEventSearch(request) }
            } else {
                http { eventsService.sendEventEmptySearch(request) }
            }
        }
    }

    /**
     * Sends through linxService with named parameters rather than a JSON body. No secret key or
     * user object is included, only userId as given.
     */
    override suspend fun sendEventClicks(trackingId: String, interactionType: String, userId: String) {
        if (eventFlag) {
            http {
                // The device token is fetched inside the http block here, while the search,
                // product and cart methods fetch it before entering http.
                val deviceToken = deviceId() ?: ""
                linxService.sendEventClicks(
                    apikey = "YOUR_API_KEY",
                    source = "app",
                    deviceId = deviceToken,
                    trackingId = trackingId,
                    interactionType = interactionType,
                    userId = userId
                )
            }
        }
    }

    /**
     * Reports one viewed offer, with product id as pid, offer id as sku and the offer price. The
     * user is attached under the same null-only rule as the search event.
     */
    override suspend fun sendEventProduct(offer: SearchOffer, user: UserLinx): Unit {
        if (eventFlag) {
            val listItems = mutableListOf<Pair<String, Any?>>()
            listItems.add(Pair("pid", offer.product.id.toString()))
            listItems.add(Pair("sku", offer.offer.id.toString()))
            listItems.add(Pair("price", offer.offer.price))
            listItems.add(Pair("source", "app"))
            listItems.add(Pair("apiKey", "YOUR_API_KEY"))
            listItems.add(Pair("secretKey", "YOUR_SECRET_KEY"))
            listItems.add(Pair("deviceId", deviceId() ?: ""))
            if (user.id != null) {
                listItems.add(
                    Pair(
                        "user",
                        JSONObject(
                            mapOf(
                                "id" to user.id,
                                "email" to user.email,
                                "allowMailMarketing" to user.allowMailMarketing,
                            )
                        )
                    )
                )
            }
            val request = createJsonRequestBody(*listItems.toTypedArray())

            http { eventsService.sendEventProduct(request) }
        }
    }

    /**
     * Flattens products from every cart into one items list. For example, two carts holding 2 and
     * 3 products give 5 item maps. The "items" key is appended after the user entry.
     */
    override suspend fun sendEventChangeCart(shoppingCart: ShoppingCart, user: UserLinx): Unit {
        if (eventFlag) {
            val items = mutableListOf<Map<String, Any?>>()
            shoppingCart.carts.forEach {
                it.products.forEach {
                    items.add(
                        mapOf(
                            "pid" to it.productId.toString(),
                            "sku" to it.offerId.toString(),
                            "price" to it.price,
                            "quantity" to it.quantity
                        )
                    )
                }
            }
            val listItems = mutableListOf<Pair<String, Any?>>()
            listItems.add(Pair("source", "app"))
            listItems.add(Pair("apiKey", "YOUR_API_KEY"))
            listItems.add(Pair("secretKey", "YOUR_SECRET_KEY"))
            listItems.add(Pair("deviceId", deviceId() ?: ""))
            if (user.id != null) {
                listItems.add(
                    Pair(
                        "user",
                        JSONObject(
                            mapOf(
                                "id" to user.id,
                                "email" to user.email,
                                "allowMailMarketing" to user.allowMailMarketing,
                            )
                        )
                    )
                )
            }
            listItems.add(Pair("items", items))
            val request = createJsonRequestBody(*listItems.toTypedArray())
            // The request goes to sendEventChanceCart, the service method name as declared.
            http { eventsService.sendEventChanceCart(request) }
        }
    }
}
