/*
 * Runs the search screen's logic: searches for product offers and pharmacies through
 * SearchRepository, manages cart quantity changes through OrderRepository, and sends analytics and
 * tracking events. Each action is wrapped in withLoading and writes its result into a field of the
 * shared SearchState, which the screen reads. The mutable pharmacyId and firstResourceId, together
 * with state.term and state.relatedIds, set the scope of every offer search. Set them before
 * calling search or loadNextPage, because both read them when they run. search resets the
 * next-page slot, and loadNextPage fills it again.
 */
package com.ixvavio.farmaciasapp.search.viewModel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.core.utils.orTrue
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.Filter
import com.ixvavio.farmaciasapp.io.model.FilterTag
import com.ixvavio.farmaciasapp.io.model.SearchFilter
import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SuggestOption
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlin.collections.emptyMap

import kotlinx.coroutines.Job

class SearchViewModel(
    private val searchRepository: SearchRepository = SearchRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    internal val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    internal val orderRepository: OrderRepository = OrderRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: SearchState = SearchState()
) : ViewModel() {

    /**
     * When this is non-null, offer searches also fill the store card in state.cardPharmacyGroup.
     * The id is passed as storeId only when firstResourceId has no "pharmacyId" key.
     */
    var pharmacyId: Long? = null
    /**
     * Sent as the groups map to getSearchOffers and to getStores. A "pharmacyId" key in it makes
     * offer searches send a null storeId.
     */
    var firstResourceId = mapOf<String, String>()

    /**
     * The user is written only when getCurrentUser returns one, so a null result leaves the
     * earlier userLogged value in place.
     */
    fun getUser() = withLoading {
        userRepository.getCurrentUser()?.let {
            state.userLogged.value = it
        }
    }

    /**
     * The term is read when the block runs, and the offset is always 0. For example, with
     * firstResourceId = {"pharmacyId" to "5"} and pharmacyId = 7, the storeId sent is null, but
     * the store-card step below still runs because pharmacyId is set.
     */
    private fun searchList(orderOption: Map<String, String>?, context: Context) =
        withLoading(state.loading, state.exception) {
            val content = state.term.value

            val searchOffers =
                searchRepository.getSearchOffers(
                    content,
                    firstResourceId,
                    state.relatedIds.value,
                    0,
                    if (firstResourceId.containsKey("pharmacyId")) null else pharmacyId,
                    orderOption
                )

            // The store card comes from the pharmacy of the first offer, with its favorite flag
            // looked up by id. When there is no offer, getStore fetches the card by pharmacyId
            // instead.
            if (pharmacyId != null) {
                val pg = searchOffers?.offers?.firstOrNull()?.pharmacy
                if (pg == null) {
                    getStore()
                } else {
                    pg.favorite = searchRepository.isStoreFavorite(pg.id)
                    state.cardPharmacyGroup.value = pg
                }
            }

            state.searchOffers.value = searchOffers
            // Clears any next page left from an earlier query. loadNextPage fills it again.
            state.nextPageSearchOffer.value = null

            // The search is logged only when a term is present.
            content?.let {
                analyticsRepository.logSearch(content, context)
            }
        }

    /**
     * Sends the filters, the resource map and the current term to getStores. The result replaces
     * state.searchStore.
     */
    private fun searchListPharmacy(orderOption: Map<String, String>?, context: Context) =
        withLoading(state.loading, state.exception) {
            state.searchStore.value =
                searchRepository.getStores(
                    orderOption,
                    firstResourceId,
                    state.term.value
                )
        }

    fun onChangeTerm(term: String?) {
        state.term.value = term
    }

    fun onChangeResourceId(resourceId: String?) {
        state.resourceId.value = resourceId
    }

    /**
     * Does nothing while pharmacyId is null, so the card keeps its old value.
     */
    private fun getStore() = withLoading(state.loading, state.exception) {
        pharmacyId?.let {
            state.cardPharmacyGroup.value = searchRepository.getStore(it)
        }
    }

    /**
     * Searches with the bare term, ignoring pharmacyId, firstResourceId, relatedIds and any
     * filters.
     */
    fun directSearch(context: Context) = withLoading(state.loading, state.exception) {
        state.user.value = userRepository.getCurrentUser()
        val term = state.term.value

        val searchOffers =
            searchRepository.getSearchOffers(
                term = term,
                groups = emptyMap(),
                relatedIds = null,
                offset = 0,
                storeId = null,
                filters = emptyMap()
            )

        // With no offers, the term is tried as a pharmacy search instead
        if (searchOffers?.offers?.isEmpty().orTrue()) {
            val stores =
                searchRepository.getStores(
                    emptyMap(), emptyMap(),
                    term
                )

            // The pharmacy result is used only if it lists at least one pharmacy. In that case the
            // term is saved as a "pharmacy" suggestion with score 0.0. The block then returns
            // before searchOffers is written and before logSearch runs, so the earlier offers stay
            // in the state.
            if (stores?.pharmacies?.isNotEmpty().orFalse()) {
                state.searchStore.value = stores
                searchRepository.addSearchTerm(
                    SuggestOption(
                        term.orEmpty(),
                        "pharmacy",
                        0.0
                    )
                )

                return@withLoading
            }
        }
        // This is reached when offers were found or when no pharmacy matched, so an empty offer
        // result is still stored here.
        state.searchOffers.value = searchOffers
        state.nextPageSearchOffer.value = null

        term?.let {
            analyticsRepository.logSearch(term, context)
        }
    }

    /**
     * Only the exception holder is passed here. The loading flag is driven by the inner searchList
     * call, and the callback is invoked right after that call.
     */
    fun search(
        context: Context,
        selectedFilters: Map<String, String>? = null,
        callback: (() -> Unit)? = null
    ) = withLoading(exception = state.exception) {
        state.user.value = userRepository.getCurrentUser()

        searchList(selectedFilters, context)
        callback?.invoke()
    }

    /**
     * Both ids are needed, and if either is null the pair is cleared. A non-numeric string makes
     * toLong throw.
     */
    fun onChangeRelatedIds(productId: String? = null, pharmacyId: String? = null) {
        if (productId != null && pharmacyId != null) {
            state.relatedIds.value = Pair(productId.toLong(), pharmacyId.toLong())
        } else {
            state.relatedIds.value = null
        }
    }

    fun searchPharmacy(
        context: Context,
        selectedFilters: Map<String, String>? = null,
        callback: (() -> Unit)? = null
    ) = withLoading(exception = state.exception) {
        searchListPharmacy(selectedFilters, context)
        callback?.invoke()
    }

    /**
     * Uses the same scoping rules as searchList but with the caller's offset. The result goes to
     * nextPageSearchOffer, leaving searchOffers untouched, and the loading flag is not passed.
     */
    fun loadNextPage(offset: Int, selectedFilters: Map<String, String>? = null) =
        withLoading(exception = state.exception) {
            val term = state.term.value

            state.nextPageSearchOffer.value =
                searchRepository.getSearchOffers(
                    term = term,
                    groups = firstResourceId,
                    relatedIds = state.relatedIds.value,
                    offset = offset,
                    storeId = if (firstResourceId.containsKey("pharmacyId")) null else pharmacyId,
                    filters = selectedFilters
                )
        }

    fun favoriteProduct(favorite: Boolean, productId: Long) =
        withLoading(state.loading, state.exception) {
            searchRepository.changeProductFavorite(favorite, productId)
        }

    fun favoriteStore(favorite: Boolean, storeId: Long) =
        withLoading(state.loading, state.exception) {
            searchRepository.changeStoreFavorite(favorite, storeId, "undefined")
        }

    /**
     * Resets the resource id to an empty string rather than null.
     */
    fun clearResourceId() {
        state.resourceId.value = ""
    }

    fun getDeliveryAddress() = withLoading(state.loading, state.exception) {
        state.deliveryAddress.value = deliveryAddressRepository.getDeliveryAddress()
    }

    fun setDeliveryAddress(userAddress: Address) = withLoading(state.loading, state.exception) {
        state.deliveryAddress.value = deliveryAddressRepository.setDeliveryAddress(userAddress)
    }

    fun sendFirebaseEvent(key: String, params: Pair<String, String>? = null) = withLoading {
        // When no user is logged in, the user id is sent as an empty string.
        analyticsRepository.navigationalPayload(key, null, "undefined", userId = userRepository.getCurrentUser()?.id.orEmpty(), params = params)
    }

    fun getShoppingCart() = withLoading(state.loading, state.exception) {
        state.shoppingCart.value = orderRepository.getShoppingCart()
    }

    /**
     * Compares the requested quantity with the item's current quantity. For example, 2→3 logs an
     * add and 2→1 logs a remove, each with a count of 1, while an equal quantity logs nothing. 2→5
     * also logs a count of 1.
     */
    fun updateOfferQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int,
        context: Context,
        callback: () -> Unit
    ) =
        withLoading(state.loading, state.exception, state.paymentMethodException) {

            // The two conditions exclude each other, so at most one of the two logs runs.
            quantity.takeIf { it > shoppingCartItem.quantity }?.run {
                analyticsRepository.logAddToCart(
                    "BRL",
                    shoppingCartItem,
                    1,
                    context
                )
            } ?: quantity.takeIf { it < shoppingCartItem.quantity }?.run {
                analyticsRepository.logRemoveFromCart(
                    "BRL",
                    shoppingCartItem,
                    1,
                    context
                )
            }

            // The item's product and offer ids are converted to Long before the update.
            val shoppingCart = orderRepository.updateShoppingCartOfferQuantity(
                pharmacyId,
                shoppingCartItem.productId.toLong(),
                shoppingCartItem.offerId.toLong(),
                quantity
            )
            // The state takes the returned cart even when it is null, but the change-cart event is
            // sent only for a non-null cart.
            state.shoppingCart.value = shoppingCart
            shoppingCart?.let { sendEventChanceCart(it) }

            callback.invoke()
        }


    /**
     * The add-to-cart log is built from the updated cart. It needs the group whose pharmacy id
     * matches and, inside it, the product with productId. If either is missing, nothing is logged.
     * The full quantity is logged, unlike the count of 1 used in updateOfferQuantity.
     */
    fun addOffer(
        context: Context,
        quantity: Int,
        productId: Long,
        offerId: Long,
        pharmacyId: Long,
        callback: (() -> Unit)? = null
    ) = withLoading(state.loading, state.exception, state.paymentMethodException) {
        val shoppingCart = orderRepository.updateShoppingCartOfferQuantity(
            productId = productId,
            offerId = offerId,
            pharmacyId = pharmacyId,
            quantity = quantity
        )
        shoppingCart?.run {
            carts?.find { cartGroupedByPharmacy ->
                cartGroupedByPharmacy.pharmacy.id == pharmacyId
            }?.run {
                products.find { it.productId.toLong() == productId }?.run {
                    analyticsRepository.logAddToCart(
                        currency = "BRL",
                        shoppingCartItem = this,
                        quantity = quantity,
                        context
                    )
                }
            }
        }
        state.shoppingCart.value = shoppingCart
        shoppingCart?.let { sendEventChanceCart(it) }

        callback?.invoke()
    }

    fun sendFirebaseNoPayloadEvent(key: String) = withLoading {
        analyticsRepository.noPayloadEvent(key)
    }

    /**
     * When no user is logged in, UserLinx gets a null id and email.
     */
    fun sendEventOtherLinx() = withLoading {
        val userLogged = userRepository.getCurrentUser()
        eventRepository.sendEventLinx(
            type = "other",
            user = UserLinx(
                id = userLogged?.id,
                email = userLogged?.email
            )
        )
    }

    fun sendEventSearch(searchOffers: SearchOffersApi) = withLoading {
        // Nothing is sent while the term is null.
        val term = state.term.value ?: return@withLoading
        val userLogged = userRepository.getCurrentUser()
        eventRepository.sendEventSearch(
            term = term,
            searchOffers = searchOffers,
            user = UserLinx(
                id = userLogged?.id,
                email = userLogged?.email
            )
        )
    }

    fun sendEventClickAddCard(trackingId: String) = withLoading {
        // The term is only a gate here and its value is not used. The user id falls back to an
        // empty string.
        state.term.value ?: return@withLoading
        val userLogged = userRepository.getCurrentUser()
        eventRepository.sendEventClicks(
            trackingId = trackingId,
            interactionType = "ADD_TO_CART",
            userId = userLogged?.id.orEmpty()
        )
    }

    fun sendEventClickOpenProduct(trackingId: String) = withLoading {
        // Same gate and fallback as sendEventClickAddCard, with the interaction type
        // "PRODUCT_VIEW".
        state.term.value ?: return@withLoading
        val userLogged = userRepository.getCurrentUser()
        eventRepository.sendEventClicks(trackingId, "PRODUCT_VIEW", userLogged?.id.orEmpty())
    }

    /**
     * Called after both cart-changing methods store their new cart.
     */
    private fun sendEventChanceCart(shoppingCart: ShoppingCart) = withLoading {
        val userLogged = userRepository.getCurrentUser()
        eventRepository.sendEventChangeCart(
            shoppingCart = shoppingCart,
            user = UserLinx(
                id = userLogged?.id,
                email = userLogged?.email
            )
        )
    }

    // Set by the filters screen when its choice replaces the tags shown with the results.
    var clearTags: Boolean = false

    // The selected options become the applied filters; onApplied runs once they are in the state.
    fun applyFilters(filters: List<Filter>, onApplied: () -> Unit) {
        // Each selected option of each filter becomes one FilterTag. For example, a filter with
        // three options of which two are selected yields two tags.
        val applied = filters.flatMap { filter ->
            filter.options.filter { it.selected }.map { FilterTag(filter.filter, it.title, it.value) }
        }
        // An existing SearchFilter is copied, so its other fields are kept. Without one, a new
        // SearchFilter is built with two empty lists.
        state.searchFilter.value = state.searchFilter.value?.copy(filters = filters, appliedFilters = applied)
            ?: SearchFilter(filters, emptyList(), applied, emptyList())
        onApplied()
    }

    fun cleanSelectedFilters(onCleaned: () -> Unit) {
        // Only the applied tags are cleared, so the selected flags inside the stored filters are
        // unchanged. A null searchFilter stays null.
        state.searchFilter.value = state.searchFilter.value?.copy(appliedFilters = emptyList())
        // The callback runs directly after the state is set, outside withLoading.
        onCleaned()
    }
}
