/*
 * Drives the shopping cart and both checkout flows, keeping every result in the shared
 * ShoppingCartState that screens observe. Cart edits, coupon changes and deletions go to the order
 * and cart repositories, then call getShoppingCart so state matches the server, and report the
 * change to analytics and the event repository. The order-repository checkout sends the stored
 * ShoppingCartInfo and resets it afterwards. The smart checkout works on
 * state.shoppingCartSelected's id, and every step's summary passes through setCheckoutSummary.
 * Throughout, an empty pickupAuthorizedPerson means delivery and a filled one means pickup.
 */
package com.ixvavio.farmaciasapp.shopping.viewModel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.ApiOrders
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.PaymentMethod
import com.ixvavio.farmaciasapp.io.model.ProductLinx
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartAlternative
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.CartRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.ShoppingCartRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

/**
 * Each repository defaults to its create() factory and the state to a new ShoppingCartState, so a
 * caller may pass other instances; orderRepository and analyticsRepository are internal rather
 * than private.
 */
class ShoppingCartViewModel(
    internal val orderRepository: OrderRepository = OrderRepository.create(),
    private val cartRepository: CartRepository = CartRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    internal val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    private val searchRepository: SearchRepository = SearchRepository.create(),
    val state: ShoppingCartState = ShoppingCartState(),
    private val shoppingCartRepository: ShoppingCartRepository = ShoppingCartRepository.create()
) : ViewModel() {

    /**
     * Payment methods are fetched in the same block, after the info is stored, because
     * getShoppingCartPaymentMethods picks DELIVERY or PICKUP from state.shoppingCartInfo.
     */
    fun initPaymentInfos() {
        withLoading {
            state.shoppingCartInfo.value = orderRepository.getShoppingCartInfo()
            getShoppingCartPaymentMethods()
        }
        // This call sits outside the withLoading block above, so it is not part of that block.
        getShoppingCart()
    }

    fun sendEventCheckoutLinx() =
        withLoading {
            val user = userRepository.getCurrentUser()
            val linxUser = UserLinx(
                user?.id,
                user?.email
            )
            eventRepository.sendEventLinx("checkout", linxUser)
        }

    /**
     * Builds one flat product list across all pharmacy carts, so two carts with 2 and 3 products
     * give 5 ProductLinx entries, and pairs it with the total for the chosen shipping type.
     */
    fun sendEventTransactionLinx(orderId: String) =
        withLoading {
            val user = userRepository.getCurrentUser()
            val productLinx = arrayListOf<ProductLinx>()
            val linxUser = UserLinx(
                user?.id,
                user?.email
            )
            // A null or empty pickupAuthorizedPerson selects the DELIVERY total; any other value
            // selects PICKUP.
            val total = if (state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
                state.shoppingCart.value?.allTotals?.find { it.shippingType == "DELIVERY" }
            } else {
                state.shoppingCart.value?.allTotals?.find { it.shippingType == "PICKUP" }
            }

            state.shoppingCart.value?.carts?.map {
                it.products.map {
                    ProductLinx(
                        it.productId.toString(),
                        it.price,
                        it.offerId.toLong(),
                        it.quantity
                    )
                }
            }?.flatten()?.forEach {
                productLinx.add(it)
            }

            // When no total has the matching shipping type, no transaction event is sent at all.
            total?.let {
                eventRepository.sendEventTransactionLinx(
                    linxUser, orderId, it.total, productLinx
                )
            }
        }

    fun getDeliveryAddress() =
        withLoading(state.loading, state.exception) {
            val deliveryAddress = deliveryAddressRepository.getDeliveryAddress()
            state.deliveryAddress.value = deliveryAddress
        }

    fun getShoppingCart() =
        withLoading(state.loading, state.exception) {
            val shoppingCart = orderRepository.getShoppingCart()
            // Only a non-null cart whose carts list is present and empty resets the stored info
            // and sends a change event; a null cart or a null list skips both.
            if (shoppingCart != null && shoppingCart.carts?.isEmpty() == true) {
                setShoppingCartInfo(ShoppingCartInfo(1))
                sendEventChanceCart(shoppingCart)
            }
            // State takes whatever the server returned, null included.
            state.shoppingCart.value = shoppingCart
        }

    fun getShoppingCartPaymentMethods() =
        withLoading(state.loading, state.exception) {
            state.userPaymentCards.value = userRepository.getPaymentCards()

            // The method follows state.shoppingCartInfo, so that info must be loaded first or
            // DELIVERY is always chosen.
            val method =
                if (state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
                    "DELIVERY"
                } else {
                    "PICKUP"
                }
            state.shoppingCartPaymentMethods.value =
                orderRepository.getShoppingCartPaymentMethods(method)
        }

    fun deleteOffer(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        context: Context,
        callback: () -> Unit
    ) =
        withLoading(state.loading, state.exception) {
            // When no cart matches the pharmacy, cartValue is null, the size check fails and the
            // offer is set to zero on the server instead.
            val cartValue = state.shoppingCart.value?.carts?.find { it.pharmacy.id == pharmacyId }

            // Removing the last item of a pharmacy removes its whole cart
            if (cartValue?.products?.size == 1) {
                deleteCart(pharmacyId, context, callback)
            } else {
                // Quantity 0 removes the offer on the server, and the cart it returns replaces the
                // one in state.
                state.shoppingCart.value = orderRepository.updateShoppingCartOfferQuantity(
                    pharmacyId,
                    shoppingCartItem.productId.toLong(),
                    shoppingCartItem.offerId.toLong(),
                    0
                )
                state.shoppingCart.value?.let { sendEventChanceCart(it) }
                // The whole current quantity of the item is logged as removed.
                analyticsRepository.logRemoveFromCart(
                    "BRL",
                    shoppingCartItem,
                    shoppingCartItem.quantity,
                    context
                )
                callback()
            }
        }

    fun getOrder(orderIdList: List<String>) =
        withLoading(state.loading, state.exception) {
            // Ids the repository cannot find are dropped, so three ids with one missing give a
            // list of two orders.
            state.order.value = orderIdList.mapNotNull { orderRepository.getOrder(it) }
        }

    @Suppress("LabeledExpression")
    fun deleteCart(pharmacyId: Long, context: Context, callback: () -> Unit) =
        withLoading(state.loading, state.exception) {
            // Removals are logged before the server delete, while the pharmacy's products are
            // still in state; after the refresh below they would be gone.
            state.shoppingCart.value?.carts?.find { it.pharmacy.id == pharmacyId }?.products?.forEach { product ->
                analyticsRepository.logRemoveFromCart("BRL", product, product.quantity, context)
            }
            orderRepository.deleteCart(pharmacyId)
            // Refreshing also runs the empty-cart reset in getShoppingCart when this was the last
            // pharmacy.
            getShoppingCart()
            callback()
        }

    fun deleteAllCarts(
        pharmacyIds: List<Store>,
        context: Context,
        callback: () -> Unit
    ) =
        withLoading(state.loading, state.exception) {
            // Each store is logged and deleted in turn, with a single refresh and callback after
            // the loop; an empty list only refreshes and calls back.
            pharmacyIds.forEach { store ->
                state.shoppingCart.value?.carts?.find { it.pharmacy.id == store.id }?.products?.forEach { product ->
                    analyticsRepository.logRemoveFromCart("BRL", product, product.quantity, context)
                }
                orderRepository.deleteCart(store.id)
            }
            getShoppingCart()
            callback()
        }

    @Suppress("LongParameterList")
    fun updateOfferQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int,
        context: Context,
        callback: () -> Unit
    ) =
        withLoading(state.loading, state.exception) {
            // The server's returned cart replaces state before analytics, so the logged change
            // uses the item's old quantity against the new one.
            state.shoppingCart.value = orderRepository.updateShoppingCartOfferQuantity(
                pharmacyId,
                shoppingCartItem.productId.toLong(),
                shoppingCartItem.offerId.toLong(),
                quantity
            )
            state.shoppingCart.value?.let { sendEventChanceCart(it) }
            // Only the difference is logged: going from 2 to 5 logs 3 added, from 5 to 2 logs 3
            // removed.
            if (quantity > shoppingCartItem.quantity) {
                analyticsRepository.logAddToCart(
                    "BRL",
                    shoppingCartItem,
                    quantity - shoppingCartItem.quantity,
                    context
                )
            } else {
                analyticsRepository.logRemoveFromCart(
                    "BRL",
                    shoppingCartItem,
                    shoppingCartItem.quantity - quantity,
                    context
                )
            }
            callback()
        }

    @Suppress("LongParameterList")
    fun proceedCheckout(
        context: Context,
        sessionId: String?,
        searchEngine: String,
        donate: Int? = null,
        callback: ((ApiOrders?) -> Unit)? = null
    ) =
        withLoading(state.loading, state.exception) {
            val shoppingCart = state.shoppingCart.value
            // The info is read again from the repository rather than from state, so the latest
            // stored values are what gets sent.
            var shoppingCartInfo = orderRepository.getShoppingCartInfo()

            val total =
                if (shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty()) {
                    shoppingCart?.allTotals?.find { it.shippingType == "DELIVERY" }
                } else {
                    shoppingCart?.allTotals?.find { it.shippingType == "PICKUP" }
                }

            // With no cart in state nothing is sent, nothing is logged and the callback never
            // runs.
            if (shoppingCart != null) {
                // A change value of exactly 0.0 is replaced by the order total, so with a DELIVERY
                // total of 57.9 the order goes out with changeValue 57.9; with no matching total
                // it becomes null.
                if (shoppingCartInfo?.changeValue == 0.0) {
                    shoppingCartInfo = shoppingCartInfo.copy(changeValue = total?.total)
                }

                val id = state.deliveryAddress.value?.id
                val orders = orderRepository.sendOrder(
                    sessionId,
                    shoppingCartInfo,
                    searchEngine,
                    id,
                    donate
                )

                orders?.orders?.forEach {
                    // Every order id is reported with the same flag, true only when the response
                    // holds more than one order, so two orders both send "true".
                    sendFirebasePurchaseEvent(it, orders.orders?.size.orZero() > 1)
                }

                analyticsRepository.logPurchase("BRL", shoppingCartInfo, shoppingCart, context)
                // After sending, the stored info is reset to ShoppingCartInfo(1) and reloaded into
                // state.
                setShoppingCartInfo(ShoppingCartInfo(1))
                callback?.invoke(orders)
            }
        }

    fun getCurrentUser() =
        withLoading {
            state.user.value = userRepository.getCurrentUser()
        }

    /**
     * Writes the info to the repository, then reloads it so state shows the stored copy.
     */
    fun setShoppingCartInfo(shoppingCartInfo: ShoppingCartInfo?) =
        withLoading {
            orderRepository.insertShoppingCartInfo(shoppingCartInfo)
            getShoppingCartInfo()
        }

    fun setDeliveryAddress(userAddress: Address) =
        withLoading(state.loading, state.exception) {
            val deliveryAddress = deliveryAddressRepository.setDeliveryAddress(userAddress)
            state.deliveryAddress.value = deliveryAddress
        }

    fun getShoppingCartInfo() =
        withLoading {
            state.shoppingCartInfo.value = orderRepository.getShoppingCartInfo()
        }

    fun validateShoppingCart(userAddress: Address) =
        withLoading(state.loading, state.exception) {
            // The address is stored as the delivery address alongside validating the carts against
            // it.
            setDeliveryAddress(userAddress)
            state.validShoppingCarts.value = orderRepository.validateShoppingCart(userAddress)
        }

    fun openStore(storeId: Long) =
        withLoading(state.loading, state.exception) {
            state.openStore.value = searchRepository.getStore(storeId)
        }

    fun sendFirebaseEvent(key: String) =
        withLoading {
            analyticsRepository.noPayloadEvent(key)
        }

    fun sendFirebaseErrorEvent(error: String) =
        withLoading {
            analyticsRepository.errorEvent(error)
        }

    private fun sendFirebasePurchaseEvent(orderId: String, multiStore: Boolean) =
        withLoading {
            // The id comes from state.user, so it is empty unless getCurrentUser has already
            // filled state.
            val firebaseId = state.user.value?.id.orEmpty()
            analyticsRepository.purchaseEvent(orderId, firebaseId, multiStore.toString())
        }

    fun applyCoupon(code: String) =
        withLoading(state.loading, state.couponException) {
            cartRepository.applyCoupon(code)
            state.couponApplied.value = Event(true)
            getShoppingCart()
        }

    fun deleteCoupon() =
        withLoading(state.loading, state.couponException) {
            cartRepository.deleteCoupon()
            getShoppingCart()
        }

    /**
     * Coupons here are per pharmacy, and payment methods are reloaded as well as the cart.
     */
    fun applyNewCoupon(pharmacyId: Long, couponId: String) =
        withLoading(state.loading, state.exception) {
            cartRepository.applyNewCoupon(pharmacyId, couponId)
            state.couponApplied.value = Event(true)
            getShoppingCart()
            getShoppingCartPaymentMethods()
        }

    fun deleteNewCoupon(pharmacyId: Long) =
        withLoading(state.loading, state.exception) {
            cartRepository.deleteNewCoupon(pharmacyId)
            state.couponApplied.value = Event(false)
            getShoppingCart()
            getShoppingCartPaymentMethods()
        }

    fun deleteAllCoupons() =
        withLoading(state.loading, state.exception) {
            // Removes the coupon of each pharmacy in the current cart; with no carts no call is
            // made, but couponApplied still becomes false and the cart and payment methods are
            // reloaded.
            state.shoppingCart.value?.carts?.forEach {
                cartRepository.deleteNewCoupon(it.pharmacy.id)
            }
            state.couponApplied.value = Event(false)
            getShoppingCart()
            getShoppingCartPaymentMethods()
        }

    fun logBeginCheckout() =
        withLoading(state.loading, state.couponException) {
            state.shoppingCart.value?.let { shoppingCart ->
                val method = if (state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
                    "DELIVERY"
                } else {
                    "PICKUP"
                }

                // The total falls back to zero when no entry has the chosen shipping type.
                val total = shoppingCart.allTotals.find { it.shippingType == method }?.total.orZero()

                val cartItens = arrayListOf<ShoppingCartItem>()
                shoppingCart.carts.forEach { cart ->
                    cartItens.addAll(cart.products)
                }

                analyticsRepository.logBeginCheckout("BRL", total, cartItens)
            }
        }

    /**
     * Called after each cart change so the event repository gets the new cart together with the
     * current user's id and email.
     */
    fun sendEventChanceCart(shoppingCart: ShoppingCart) =
        withLoading {
            val user = userRepository.getCurrentUser()
            val linxUser = UserLinx(
                user?.id,
                user?.email
            )
            eventRepository.sendEventChangeCart(shoppingCart, linxUser)
        }

    /*
     * The older checkout (OrderSummaryFragment and the screens it opens) runs on the /mobile/v2
     * smart-checkout cart: every step is made on the selected cart alternative's cart id, and the
     * summary each step gives back replaces the one in state.
     */

    // The payment type chosen in SelectPaymentTypeFragment, sent by changePaymentMethod
    var selectedPaymentMethod: PaymentMethod? = null

    /**
     * Loads the delivery address and the cart alternatives, then starts checkout on the selected
     * cart, or on the user's cart when none is selected yet.
     */
    fun getInitialData() =
        withLoading(state.loading, state.exception) {
            // The address is loaded first, then the alternatives, which replace state only when
            // the repository returns a list.
            getDeliveryAddress()
            // An already selected cart is preferred over a fresh one from the repository, so
            // reloading keeps the alternative the user chose.
            shoppingCartRepository.getShoppingCartAlternatives()?.let { state.shoppingCartAlternatives.value = it }
            (state.shoppingCartSelected.value ?: shoppingCartRepository.getShoppingCart())?.let { startCheckout(it) }
        }

    /**
     * A null alternative changes nothing, but the callback still runs.
     */
    fun changeShoppingCartAlternative(shoppingCartAlternative: ShoppingCartAlternative?, callback: () -> Unit) =
        withLoading(state.loading, state.exception) {
            shoppingCartAlternative?.let { startCheckout(it.shoppingCart) }
            callback()
        }

    fun setInstallment(quantity: Int, callback: (() -> Unit)? = null) =
        withLoading(state.loading, state.exception) {
            // Without a selected cart id no installment is sent, yet the callback still runs.
            state.shoppingCartSelected.value?.id?.let { setCheckoutSummary(shoppingCartRepository.setInstallment(it, quantity)) }
            callback?.invoke()
        }

    /**
     * Sends the payment type chosen in selectedPaymentMethod, or else the summary's current one,
     * with the card or the change amount when given.
     */
    fun changePaymentMethod(cardId: Long? = null, changeValue: Int? = null, callback: (() -> Unit)? = null) =
        withLoading(state.loading, state.exception) {
            // The choice from SelectPaymentTypeFragment wins; otherwise the method already in the
            // summary is sent again, for instance to add a card or change amount.
            val methodId = selectedPaymentMethod?.id ?: state.checkoutSummary.value?.summaryInfo?.payment?.method?.id
            val shoppingCartId = state.shoppingCartSelected.value?.id
            // Both the cart id and a method id are needed; missing either skips the request but
            // not the callback.
            if (shoppingCartId != null && methodId != null) {
                setCheckoutSummary(shoppingCartRepository.setPaymentMethod(shoppingCartId, methodId, cardId, changeValue))
            }
            callback?.invoke()
        }

    fun getPaymentMethods() =
        withLoading(state.loading, state.exception) {
            // A null result leaves the previous list in state.
            state.shoppingCartSelected.value?.id?.let { id ->
                shoppingCartRepository.getPaymentMethods(id)?.let { state.paymentMethods.value = it }
            }
        }

    fun getInstallmentOption() =
        withLoading(state.loading, state.exception) {
            state.shoppingCartSelected.value?.id?.let { id ->
                shoppingCartRepository.getInstallmentOptions(id)?.let { state.installmentOption.value = it }
            }
        }

    fun getPickupOptions() =
        withLoading(state.loading, state.exception) {
            state.shoppingCartSelected.value?.id?.let { id ->
                shoppingCartRepository.getPickupOptions(id)?.let { state.pickupOptions.value = it }
            }
        }

    // Empty name and document mean the buyer picks the order up.
    fun setPickupOption(warehouseId: Long, name: String = "", document: String = "") =
        withLoading(state.loading, state.exception) {
            // The summary returned for the chosen warehouse replaces the current one through
            // setCheckoutSummary.
            state.shoppingCartSelected.value?.id?.let {
                setCheckoutSummary(shoppingCartRepository.setPickupOption(it, warehouseId, name, document))
            }
        }

    fun updateUser(cpf: String, phone: String, callback: () -> Unit) =
        withLoading(state.loading, state.exception) {
            // With no current user nothing is updated and the callback is not called.
            userRepository.getCurrentUser()?.let { user ->
                userRepository.updateUser(user.copy(cpf = cpf, phone = phone))
                callback()
            }
        }

    /**
     * Finishes the smart checkout of the selected cart. The callback runs only when the server
     * gives back the summary.
     */
    fun proceedCheckout(callback: () -> Unit) =
        withLoading(state.loading, state.exception) {
            // The result goes straight into state without setCheckoutSummary, so canFinish is not
            // updated and installment options are not reloaded.
            state.shoppingCartSelected.value?.id?.let { id ->
                shoppingCartRepository.proceedCheckout(id)?.let {
                    state.checkoutSummary.value = it
                    callback()
                }
            }
        }

    private suspend fun startCheckout(shoppingCart: ShoppingCart) {
        // The cart is selected before the server call, so later steps use it even when it has no
        // id; such a cart is selected but gets no summary.
        state.shoppingCartSelected.value = shoppingCart
        shoppingCart.id?.let { setCheckoutSummary(shoppingCartRepository.startCheckout(it)) }
    }

    /**
     * A summary allows finishing; a card payment (method 3) also loads its installment options.
     */
    private fun setCheckoutSummary(checkoutSummary: CheckoutSummary?) {
        // A null summary keeps the previous one in state, yet canFinish still becomes
        // Event(false).
        checkoutSummary?.let { state.checkoutSummary.value = it }
        state.canFinish.value = Event(checkoutSummary != null)
        if (checkoutSummary?.summaryInfo?.payment?.method?.id == 3) {
            // The options are loaded for state.shoppingCartSelected, which startCheckout sets
            // before it gets here.
            getInstallmentOption()
        }
    }
}
