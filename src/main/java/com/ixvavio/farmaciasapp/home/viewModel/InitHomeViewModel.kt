/*
 * Drives the home screen: it loads the current user, the delivery address, the landing page and
 * the shopping cart, handles cart edits, store favorites and order rating, and forwards tracking
 * events. Each public method wraps its work in withLoading, and most pass state.loading and
 * state.exception so that results and failures land in the shared InitHomeState the screen
 * observes. A new or changed delivery address leads to getHome, which reloads both the cart and
 * the landing page. Cart updates write the returned cart into state and then send a cart-change
 * event built from the current user.
 */
package com.ixvavio.farmaciasapp.home.viewModel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlinx.coroutines.Job

/**
 * Every repository defaults to its create() instance, so tests or callers can inject replacements
 * through the constructor.
 */
class InitHomeViewModel(
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val searchRepository: SearchRepository = SearchRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    internal val orderRepository: OrderRepository = OrderRepository.create(),
    internal val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    val state: InitHomeState = InitHomeState()
) : ViewModel() {
    /**
     * Stores the current user as soon as the ViewModel is built, without touching state.loading or
     * state.exception.
     */
    init {
        withLoading {
            state.userLogged.value = userRepository.getCurrentUser()
        }
    }

    fun sendEventHomeLinx() = withLoading {
        val currentUser = userRepository.getCurrentUser()
        // Both id and email become null when no user is logged in, and the event is still sent.
        val user = UserLinx(
            id = currentUser?.id,
            email = currentUser?.email
        )
        eventRepository.sendEventLinx(
            type = "home",
            user = user,
        )
    }

    fun sendEventLandinPageLinx() = withLoading {
        val currentUser = userRepository.getCurrentUser()
        val user = UserLinx(
            id = currentUser?.id,
            email = currentUser?.email
        )
        eventRepository.sendEventLinx(
            type = "landing_page",
            user = user,
        )
    }

    /**
     * Stores the address the repository returns rather than the argument, then reloads home so the
     * cart and landing page match the new address.
     */
    fun setDeliveryAddress(userAddress: Address) = withLoading(
        exception = state.exception,
        loading = state.loading
    ) {
        val deliveryAddressSelected =
            deliveryAddressRepository.setDeliveryAddress(userAddress)
        state.deliveryAddress.value = deliveryAddressSelected
        getHome()
    }

    fun getDeliveryAddress() = withLoading(
        exception = state.exception,
        loading = state.loading
    ) {
        val deliveryAddressSaved = deliveryAddressRepository.getDeliveryAddress()
        // Example: saved id 5 and state id 3 counts as changed and triggers getHome. A null saved
        // address or null saved id never counts as changed, even when state holds an address.
        val isAddressChanged = deliveryAddressSaved?.id != null &&
                deliveryAddressSaved.id != state.deliveryAddress.value?.id

        if (isAddressChanged) {
            getHome()
        } else {
            getShoppingCart()
            // Keeps the landing data already loaded and only turns null into an empty list, so
            // observers get a non-null value without a new request.
            state.landingPageData.value =
                if (!state.landingPageData.value.isNullOrEmpty()) state.landingPageData.value else emptyList()
        }

        // Assigned after the comparison because isAddressChanged needs the previous value in
        // state.
        state.deliveryAddress.value = deliveryAddressSaved
    }

    fun getPageBySlug(slug: String) = withLoading(
        exception = state.exception,
        loading = state.loading
    ) {
        state.slugPage.value = searchRepository.getPageBySlug(slug)
    }

    fun getHome() = withLoading(
        exception = state.exception,
        loading = state.loading,
    ) {
        // getShoppingCart starts its own withLoading call, so the cart and landing page requests
        // are tracked separately.
        getShoppingCart()
        state.landingPageData.value = searchRepository.getHome()
    }

    fun getShoppingCart() = withLoading(
        exception = state.exception,
        loading = state.loading
    ) {
        state.shoppingCart.value = orderRepository.getShoppingCart()
    }

    fun getStores(selectedFilters: Map<String, String>) = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        // Keeps only the pharmacies list, or null when the repository returns nothing.
        state.stores.value = searchRepository.getStores(selectedFilters)?.pharmacies
    }

    fun updateOfferQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int,
        context: Context,
        callback: () -> Unit
    ) = withLoading(
        loading = state.loading,
        exception = state.exception,
        paymentMethodException = state.paymentMethodException
    ) {

        // Each change logs a single unit whatever its size, and an unchanged quantity logs
        // nothing. Example: going from 2 to 5 logs one add-to-cart with count 1.
        if (quantity > shoppingCartItem.quantity) {
            analyticsRepository.logAddToCart("BRL", shoppingCartItem, 1, context)
        } else if (quantity < shoppingCartItem.quantity) {
            analyticsRepository.logRemoveFromCart("BRL", shoppingCartItem, 1, context)
        }

        val shoppingCart = orderRepository.updateShoppingCartOfferQuantity(
            pharmacyId,
            shoppingCartItem.productId.toLong(),
            shoppingCartItem.offerId.toLong(),
            quantity
        )

        state.shoppingCart.value = shoppingCart

        // The change event is sent only for a non-null cart, but callback still runs when the cart
        // is null.
        shoppingCart?.let { sendEventChanceCart(it) }

        callback()
    }

    fun addOffer(
        context: Context,
        quantity: Int,
        productId: Long,
        offerId: Long,
        pharmacyId: Long,
        callback: (() -> Unit)? = null
    ) = withLoading(
        loading = state.loading,
        exception = state.exception,
        paymentMethodException = state.paymentMethodException
    ) {

        val shoppingCart = orderRepository.updateShoppingCartOfferQuantity(
            pharmacyId,
            productId,
            offerId,
            quantity
        )

        shoppingCart?.let { sendEventChanceCart(it) }

        state.shoppingCart.value = shoppingCart

        // Looks up the added product in the returned cart by pharmacy and product id, and logs the
        // full added quantity only if it is found.
        shoppingCart?.carts?.firstOrNull {
            it.pharmacy.id == pharmacyId
        }?.products?.firstOrNull {
            it.productId.toLong() == productId
        }?.let {
            analyticsRepository.logAddToCart("BRL", it, quantity, context)
        }
        callback?.invoke()
    }

    fun changeStoreFavorite(favorite: Boolean, storeId: Long) =
        withLoading(
            exception = state.exception
        ) {
            // Sends "true" or "false" depending on whether there is more than one cart; a missing
            // cart counts as zero via orZero.
            val isMultipleCarts = (state.shoppingCart.value?.carts?.size.orZero() > 1).toString()
            searchRepository.changeStoreFavorite(favorite, storeId, isMultipleCarts)
        }

    fun verifyLastOrderNotRated(orderId: String) = withLoading(
        exception = state.exception
    ) {
        // Without a logged-in user, the orders are not fetched and state stays unchanged.
        userRepository.getCurrentUser() ?: return@withLoading

        val orders = orderRepository.getOrders()
        // Takes the most recently updated order whose status is DELIVERED, ignoring any newer
        // orders in other states.
        val lastOrderNotRated = orders?.sortedByDescending { it.status.updatedAt }
            ?.firstOrNull { it.status.status == "DELIVERED" }

        // Raises the prompt only for an unrated order that differs from orderId, wrapped in Event.
        if (lastOrderNotRated != null && lastOrderNotRated.rating == null && lastOrderNotRated.id != orderId) {
            state.lastOrderNotRated.value = Event(lastOrderNotRated)
        }
    }

    fun sendOrderRate(orderId: String, rate: Int) = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        orderRepository.sendOrderRate(orderId, rate)
    }

    fun sendFirebaseEvent(key: String, params: List<Pair<String, String>>? = null) =
        withLoading {
            // A null params list is sent as an empty list.
            analyticsRepository.homeEvent(key, params.orEmpty())
        }


    fun sendFirebaseEmptyEvent(key: String) =
        withLoading {
            analyticsRepository.noPayloadEvent(key)
        }


    /**
     * Shared by updateOfferQuantity and addOffer after the new cart is stored in state.
     */
    private fun sendEventChanceCart(shoppingCart: ShoppingCart) = withLoading {
        val currentUser = userRepository.getCurrentUser()
        val user = UserLinx(
            id = currentUser?.id,
            email = currentUser?.email
        )
        eventRepository.sendEventChangeCart(shoppingCart, user)
    }

}
