/*
 * Keeps a local list of chosen offers for a comparative view, with one entry per product id, and
 * publishes that list through state.shoppingCart after every change. Offers are picked with
 * addOffer and changed with updateOfferQuantity or removeItemCart. addOfferCart then sends them to
 * the order repository one at a time and reports the last cart it gets back in a change-cart
 * event. The store and product searches use the products list, which must be set first, and pass
 * isFavorite as true when no user is loaded. Most calls run inside withLoading with the loading
 * and exception holders kept in state.
 */
package com.ixvavio.farmaciasapp.comparativeview.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.ProductShopping
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.ComparativeViewRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

class ListComparativeViewModel(
    val state: ListComparativeState = ListComparativeState(),
    private val comparativeViewRepository: ComparativeViewRepository = ComparativeViewRepository.Companion.create(),
    private val orderRepository: OrderRepository = OrderRepository.Companion.create(),
    private val userRepository: UserRepository = UserRepository.Companion.create(),
    private val searchRepository: SearchRepository = SearchRepository.Companion.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.Companion.create(),
    private val eventRepository: EventRepository = EventRepository.Companion.create()
) : ViewModel() {
    /**
     * Both searchInStore and searchInProduct do nothing while this is null, so a caller must
     * assign the ids before searching.
     */
    var products: List<Long>? = null
    /**
     * Only addOffer adds entries, and it first looks for a matching productId, so each product
     * appears at most once. The same mutable instance is assigned to state.shoppingCart after each
     * change.
     */
    private val shoppingCart: MutableList<ProductShopping> = ArrayList()

    init {
        // Runs once at construction. The searches read state.user, so a search that runs while it
        // is still null passes isFavorite as true.
        getUser()
    }

    private fun getUser(): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            state.user.value = userRepository.getCurrentUser()
        }

    fun addOffer(
        productId: Long,
        offerId: Long,
        pharmacyId: Long,
        virtualStock: Boolean,
        itemQnt: Int? = null
    ) =
        withLoading(loading = state.loading, exception = state.exception) {

            // Matching is by productId only. Choosing another offer for the same product
            // overwrites its offer, pharmacy and quantity. With itemQnt null, a quantity of 3 goes
            // back to 1.
            val existingItem = shoppingCart.firstOrNull { it.productId == productId }

            if (existingItem != null) {
                existingItem.apply {
                    this.offerId = offerId
                    this.pharmacyId = pharmacyId
                    this.quantity = itemQnt ?: 1
                    this.virtualStock = virtualStock
                }
            } else {
                shoppingCart += ProductShopping(
                    productId = productId,
                    offerId = offerId,
                    quantity = itemQnt ?: 1,
                    pharmacyId = pharmacyId,
                    virtualStock = virtualStock
                )
            }
            state.shoppingCart.value = shoppingCart
        }

    fun addOfferCart(callback: (() -> Unit)? = null) =
        withLoading(
            loading = state.loading,
            exception = state.exception,
            paymentMethodException = state.paymentMethodException
        ) {
            // Each update call returns a cart, and only the last one is kept. If the local list is
            // empty, no change-cart event is sent, but the callback still runs.
            var shoppingCart: ShoppingCart? = null
            this@ListComparativeViewModel.shoppingCart.forEach { product ->
                shoppingCart = orderRepository.updateShoppingCartOfferQuantity(
                    product.pharmacyId,
                    product.productId,
                    product.offerId,
                    product.quantity
                )
            }
            shoppingCart?.let { sendEventChanceCart(it) }
            callback?.invoke()
        }


    fun updateOfferQuantity(product: ProductShopping, quantity: Int) {
        val productShopping = shoppingCart.firstOrNull { it.productId == product.productId }

        if (productShopping != null) {
            productShopping.apply {
                this.quantity = quantity
            }
            // A quantity of exactly 0 removes the entry. Any other value, including a negative
            // one, stays in the list.
            if (productShopping.quantity == 0) shoppingCart.removeAt(shoppingCart.indexOfFirst { it.productId == product.productId })
        }
        // The list is republished even when no entry matched.
        state.shoppingCart.value = shoppingCart
    }

    fun removeItemCart(productId: Long, offerId: Long) {
        val product = shoppingCart.firstOrNull { it.productId == productId }
        if (product != null) {
            // The entry is found again by productId, so the index points to the same item that
            // firstOrNull found.
            shoppingCart.removeAt(shoppingCart.indexOfFirst { it.productId == productId })
        }
        state.shoppingCart.value = shoppingCart
    }

    fun searchInStore(selectedFilters: Map<String, String>? = null) =
        withLoading(loading = state.loading, exception = state.exception) {
            // Passes the current ids to searchInStoreVM, which writes the result to
            // state.searchByStore.
            this@ListComparativeViewModel.products?.let { searchInStoreVM(it, selectedFilters) }
        }

    fun searchInProduct(selectedFilters: Map<String, String>? = null) =
        withLoading(loading = state.loading, exception = state.exception) {
            // Same as searchInStore, but the result goes to state.searchByItem.
            this@ListComparativeViewModel.products?.let {
                searchInProductVM(it, selectedFilters)
            }
        }

    fun sendFirebaseEvent(key: String, params: Pair<String, String>? = null) =
        withLoading {
            // The current user is fetched on every call, and the screen argument is always
            // "undefined".
            analyticsRepository.navigationalPayload(
                key,
                null,
                "undefined",
                userRepository.getCurrentUser()?.id ?: "",
                params
            )
        }

    private fun searchInStoreVM(products: List<Long>, selectedFilters: Map<String, String>? = null) =
        withLoading(loading = state.loading, exception = state.exception) {
            state.searchByStore.value =
                comparativeViewRepository.getListByStoresComparativeView(
                    products,
                    filters = selectedFilters.orEmpty(),
                    isFavorite = state.user.value == null
                )
        }

    private fun searchInProductVM(products: List<Long>, selectedFilters: Map<String, String>? = null) =
        withLoading(loading = state.loading, exception = state.exception) {
            state.searchByItem.value =
                comparativeViewRepository.getListByProductsComparativeView(
                    products,
                    filters = selectedFilters.orEmpty(),
                    isFavorite = state.user.value == null
                )
        }

    fun getShoppingCart() =
        withLoading(loading = state.loading, exception = state.exception) {
            state.cart.value = orderRepository.getShoppingCart()

        }

    fun getStores(callback: () -> Unit) =
        withLoading(loading = state.loading, exception = state.exception) {
            // Stores become null when the repository returns null, and the callback runs only
            // after the assignment.
            state.stores.value = searchRepository.getStores(emptyMap())?.pharmacies
            callback()
        }

    fun sendEventOtherLinx() = withLoading {
        val user = userRepository.getCurrentUser()
        eventRepository.sendEventLinx(
            "other",
            UserLinx(user?.id, user?.email)
        )
    }

    /**
     * Called only from addOfferCart, with the last cart returned by the quantity updates.
     */
    private fun sendEventChanceCart(cart: ShoppingCart) = withLoading {
        val user = userRepository.getCurrentUser()
        eventRepository.sendEventChangeCart(
            cart,
            UserLinx(user?.id, user?.email)
        )
    }

}
