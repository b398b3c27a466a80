/*
 * Backs a product detail dialog: it loads a product page by slug, keeps a stack of visited pages
 * for going back, and changes the shopping cart. Every operation is wrapped in withLoading and
 * returns its Job; most pass the state's loading and exception holders, and the cart-changing ones
 * also pass paymentMethodException. Results are written into the shared ProductDetailState values.
 * A cart change goes through the order repository, stores the returned cart in state, logs
 * analytics and sends a cart-change event. Cart info is fetched once when the view model is
 * created.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.PageApi
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.SearchProductAPIOrderBy
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlinx.coroutines.Job

class ProductDetailDialogViewModel(
    private val searchRepository: SearchRepository = SearchRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    internal val orderRepository: OrderRepository = OrderRepository.create(),
    internal val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: ProductDetailState = ProductDetailState()
) : ViewModel() {
    /**
     * Pages opened through getProduct, newest last; popPagesStack drops the top one and reloads
     * the one beneath it.
     */
    private val pagesStack = mutableListOf<PageApi>()

    init {
        // Runs at construction; getShoppingCartInfo passes only the exception holder, not the
        // loading one.
        getShoppingCartInfo()
    }

    fun getProduct(context: Context, productPage: String, pharmacyId: Long?): Job {
        return withLoading(state.loading, state.exception) {
            state.user.value = userRepository.getCurrentUser()
            val page = searchRepository.getPageBySlug(productPage, pharmacyId)
            // Only a found page is pushed, but loadProduct still runs with a null page: state.page
            // becomes null and related offers are requested for ids falling back through orZero.
            page?.let { pagesStack.add(it) }
            loadProduct(context, page)
        }
    }

    // Goes back to the previous page, or dismisses when there is none left
    fun popPagesStack(context: Context, dismissCallback: () -> Unit = {}): Job {
        return withLoading(state.loading, state.exception) {
            // Example: with stack [A, B], B is removed and A is reloaded; with [A], A is removed,
            // nothing is left and dismissCallback runs. On an empty stack removeLastOrNull returns
            // null instead of throwing.
            pagesStack.removeLastOrNull()
            pagesStack.lastOrNull()?.let { loadProduct(context, it) } ?: run { dismissCallback() }
        }
    }

    private fun loadProduct(context: Context, page: PageApi?): Job {
        return withLoading(state.loading, state.exception) {
            val productId = page?.product?.id.orZero()
            val pharmacyId = page?.pharmacy?.id.orZero()
            state.page.value = page
            state.shoppingCart.value = orderRepository.getShoppingCart()
            getRelatedOffers(productId, pharmacyId)
            // A SearchOffer is built only when product, pharmacy and offer are all non-null;
            // otherwise no view-item event is logged.
            val searchOffer = safeLet(page?.product, page?.pharmacy, page?.offer) { product, pharmacy, offer ->
                SearchOffer(offer, product, pharmacy)
            }
            searchOffer?.let { logViewItem(context, searchOffer) }
        }
    }

    /**
     * Requests offers related to the product in random order; state.searchOffer becomes null if
     * the response is null.
     */
    internal fun getRelatedOffers(productId: Long, pharmacyId: Long): Job {
        return withLoading(state.loading, state.exception) {
            state.searchOffer.value = searchRepository.getRelatedOffers(
                productId,
                pharmacyId,
                SearchProductAPIOrderBy.RANDOM
            )?.offers
        }
    }

    private fun getShoppingCartInfo(): Job {
        return withLoading(exception = state.exception) {
            state.shoppingCartInfo.value = orderRepository.getShoppingCartInfo()
        }
    }

    fun getShoppingCart(): Job {
        return withLoading(state.loading, state.exception) {
            state.shoppingCart.value = orderRepository.getShoppingCart()
        }
    }

    fun updateOfferQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int,
        context: Context,
        callback: () -> Unit
    ): Job {
        return withLoading(
            state.loading,
            state.exception,
            state.paymentMethodException
        ) {
            // Compares the requested quantity with the item's current one: higher logs an add,
            // lower logs a removal, each with a count of 1, for example 2 to 5 logs one add; an
            // equal quantity logs nothing.
            if (quantity > shoppingCartItem.quantity)
                analyticsRepository.logAddToCart("BRL", shoppingCartItem, 1, context)
            else if (quantity < shoppingCartItem.quantity)
                analyticsRepository.logRemoveFromCart(
                    "BRL",
                    shoppingCartItem,
                    1,
                    context
                )

            // The repository returns the whole updated cart, which replaces the one in state; the
            // cart event is sent only when it is non-null, and callback runs last.
            state.shoppingCart.value =
                orderRepository.updateShoppingCartOfferQuantity(
                    pharmacyId,
                    shoppingCartItem.productId.toLong(),
                    shoppingCartItem.offerId.toLong(),
                    quantity
                )
            state.shoppingCart.value?.let { sendEventChanceCart(it) }
            callback()
        }
    }

    fun addOffer(
        quantity: Int,
        shoppingCartInfo: ShoppingCartInfo?,
        context: Context,
        callback: (() -> Unit)? = null
    ): Job = withLoading(
        state.loading,
        state.exception,
        state.paymentMethodException
    ) {
        with(state) {
            // Takes the ids from the page currently shown; if any is missing the block returns
            // early, so no cart change, event or callback happens.
            val productId = page.value?.product?.id ?: return@withLoading
            val pharmacyId = page.value?.pharmacy?.id ?: return@withLoading
            val offerId = page.value?.offer?.id ?: return@withLoading
            val shoppingCart = orderRepository.updateShoppingCartOfferQuantity(
                pharmacyId,
                productId,
                offerId,
                quantity
            )
            // Cart info is stored whatever the update returned.
            orderRepository.insertShoppingCartInfo(shoppingCartInfo)
            // Finds the updated item by first matching the pharmacy's cart and then the product
            // id; analytics is logged with the full quantity only if both are found.
            shoppingCart?.carts?.firstOrNull { it.pharmacy.id == pharmacyId }?.products
                ?.firstOrNull { it.productId.toLong() == productId }?.let {
                    analyticsRepository.logAddToCart("BRL", it, quantity, context)
                }
            state.shoppingCart.value = shoppingCart
            shoppingCart?.let { sendEventChanceCart(it) }

            callback?.invoke()
        }
    }

    /**
     * Same flow as the other overload, but with explicit ids, so it works without a loaded page;
     * here the cart event is sent before cart info is stored and before state is updated.
     */
    fun addOffer(
        context: Context,
        quantity: Int,
        shoppingCartInfo: ShoppingCartInfo?,
        productId: Long,
        offerId: Long,
        pharmacyId: Long,
        callback: (() -> Unit)? = null
    ): Job = withLoading(
        state.loading,
        state.exception,
        state.paymentMethodException
    ) {
        val shoppingCart =
            orderRepository.updateShoppingCartOfferQuantity(
                pharmacyId,
                productId,
                offerId,
                quantity
            )
        shoppingCart?.let { sendEventChanceCart(it) }
        orderRepository.insertShoppingCartInfo(shoppingCartInfo)
        shoppingCart?.carts?.firstOrNull { it.pharmacy.id == pharmacyId }?.products
            ?.firstOrNull { it.productId.toLong() == productId }?.let {
                analyticsRepository.logAddToCart("BRL", it, quantity, context)
            }
        state.shoppingCart.value = shoppingCart
        callback?.invoke()
    }

    fun favoriteProduct(
        favorite: Boolean,
        productId: Long
    ) = withLoading(state.loading, state.exception) {
        searchRepository.changeProductFavorite(favorite, productId)
    }

    /**
     * Analytics and event helpers call withLoading with no state holders.
     */
    internal fun logViewItem(context: Context, searchOffer: SearchOffer) = withLoading {
        analyticsRepository.logViewItem("BRL", searchOffer, context)
    }

    fun sendFirebaseEvent(key: String) = withLoading {
        analyticsRepository.noPayloadEvent(key)
    }

    fun sendFirebaseEventWithParam(key: String, params: List<Pair<String, String>>) = withLoading {
        analyticsRepository.homeEvent(key, params)
    }

    fun sendEventProduct(offer: SearchOffer) = withLoading {
        val currentUser = userRepository.getCurrentUser()
        // Id and email come from the current user and are null when there is none.
        val user = UserLinx(id = currentUser?.id, email = currentUser?.email)
        eventRepository.sendEventProduct(offer, user)
    }

    internal fun sendEventChanceCart(shoppingCart: ShoppingCart) = withLoading {
        val currentUser = userRepository.getCurrentUser()
        val user = UserLinx(id = currentUser?.id, email = currentUser?.email)
        eventRepository.sendEventChangeCart(shoppingCart, user)
    }
}
