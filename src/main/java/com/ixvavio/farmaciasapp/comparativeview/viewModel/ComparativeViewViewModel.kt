/*
 * Backs the comparative-list screens by running repository calls through withLoading and writing
 * each result into a value holder on the shared ComparativeState, which the UI reads. Most list
 * actions pass withLoading the state's loading and exception holders. A null list id stands for
 * the user's favorites, which go through SearchRepository and getFavoriteList. A real id goes to
 * ComparativeViewRepository with a flag that is true when no user is signed in. The user is read
 * once at construction into state.user, but the actions ask UserRepository again on each call.
 */
package com.ixvavio.farmaciasapp.comparativeview.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.ComparativeViewRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

/**
 * Every dependency defaults to its create() factory, so callers can build the view model with no
 * arguments or pass their own repositories and a prepared ComparativeState.
 */
class ComparativeViewViewModel(
    private val comparativeViewRepository: ComparativeViewRepository = ComparativeViewRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    private val searchRepository: SearchRepository = SearchRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: ComparativeState = ComparativeState(),
) : ViewModel() {

    init {
        getUser()
    }

    /**
     * Only the exception holder is passed here, so loading the user at construction does not use
     * the loading holder.
     */
    private fun getUser() = withLoading(
        exception = state.exception
    ) {
        state.user.value = userRepository.getCurrentUser()
    }

    /**
     * Reloads the favorites pseudo-list into the same holder that named lists use, so screens
     * showing a list detail refresh after a favorite is toggled.
     */
    private fun getFavoriteList() = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        state.comparativeViewListCreateList.value =
            comparativeViewRepository.getListFavoriteItems()
    }

    fun getMyFavorites() = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        // With no signed-in user nothing is fetched, and favoriteItemList keeps whatever value it
        // already had.
        userRepository.getCurrentUser()?.let {
            state.favoriteItemList.value = searchRepository.getDatabaseFavorites()
        }
    }

    fun getMyLists() = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        // A signed-in user gets their saved lists in comparativeViewList. Without a user, an
        // anonymous list is created instead, and the result lands in
        // comparativeViewListCreateList, not comparativeViewList.
        userRepository.getCurrentUser()?.let {
            state.comparativeViewList.value =
                comparativeViewRepository.getListComparativeView()
        } ?: kotlin.run {
            state.comparativeViewListCreateList.value =
                comparativeViewRepository.createListComparativeView(true)
        }
    }

    fun createMyList() = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        // True means no one is signed in, and the repository is told to create the list
        // anonymously.
        val anonymousRequest = (userRepository.getCurrentUser() == null)
        state.comparativeViewListCreateList.value =
            comparativeViewRepository.createListComparativeView(anonymousRequest)
    }

    fun deleteList(
        comparativeViewItemId: String,
        triggerSecondObserver: Boolean = false,
    ) =
        withLoading(
            loading = state.loading,
            exception = state.exception
        ) {
            state.comparativeViewList
                .value = comparativeViewRepository.deleteListFavoriteItems(comparativeViewItemId)
            // The one-shot Event fires only on request, so a screen can react to the deletion once
            // without the list observer doing it again.
            if (triggerSecondObserver) {
                state
                    .listDeleted
                    .value = Event(true)
            }
        }

    fun editListName(
        listId: String,
        name: String,
    ) =
        withLoading(
            loading = state.loading,
            exception = state.exception
        ) {
            // A null result from the repository is treated as an empty title in the check below.
            val list = comparativeViewRepository.editListName(
                listId,
                name
            )
            // Elvis binds tighter than ==, so the repository's title, or an empty string when
            // there is none, is compared with the requested name.
            state
                .editListNameSuccess
                .value = Event(list?.title ?: "" == name)
        }

    fun getAutoCompleteComparative(search: String) = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        state.comparativeViewListAutoComplete.value =
            comparativeViewRepository.getAutoCompleteComparativeView(
                search = search,
                isFavorite = userRepository.getCurrentUser() == null
            )
    }

    /**
     * Runs directly, without withLoading, and stores the term as given, including null.
     */
    fun onChangeTerm(term: String?) {
        state.term.value = term
    }

    fun addItemsComparative(
        id: String?,
        products: Array<Long>,
    ) = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        // A null id means the favorites pseudo-list. Only the first product id is marked favorite,
        // and an empty array marks nothing but still reloads the list.
        if (id == null) {
            products.firstOrNull()?.let {
                searchRepository.changeProductFavorite(
                    favorite = true,
                    productId = it
                )
            }
            getFavoriteList()
        } else {
            state.comparativeViewListCreateList.value =
                comparativeViewRepository.addItemComparativeView(
                    id,
                    products,
                    userRepository.getCurrentUser() == null
                )
        }
    }

    fun deleteItemsComparative(
        id: String?,
        products: Array<Long>,
    ) = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        // Mirrors addItemsComparative: only the first product is unfavorited before the favorites
        // list is reloaded.
        if (id == null) {
            products.firstOrNull()?.let {
                searchRepository.changeProductFavorite(
                    favorite = false,
                    productId = it
                )
            }
            getFavoriteList()
        } else {
            state.comparativeViewListCreateList
                .value = comparativeViewRepository
                .deleteItemsComparativeView(
                    id,
                    products,
                    userRepository.getCurrentUser() == null
                )
        }
    }

    fun getListDetailComparativeView(id: String?) = withLoading(
        loading = state.loading,
        exception = state.exception
    ) {
        // A null id loads favorites, and any other id loads that list's detail, both into the same
        // holder.
        if (id == null) {
            state.comparativeViewListCreateList
                .value = comparativeViewRepository
                .getListFavoriteItems()
        } else {
            state.comparativeViewListCreateList
                .value = comparativeViewRepository
                .getListDetailComparativeView(
                    id,
                    userRepository.getCurrentUser() == null
                )
        }
    }

    fun sendFirebaseEvent(
        key: String,
        params: Pair<String, String>? = null,
    ) =
        withLoading {
            // storeId and multiStore are fixed values. userId falls back to an empty string when
            // no user is signed in.
            analyticsRepository.navigationalPayload(
                key = key,
                storeId = null,
                multiStore = "undefined",
                userId = userRepository.getCurrentUser()?.id ?: "",
                params = params
            )
        }

    fun sendEventOtherLinx() = withLoading {
        val user = userRepository.getCurrentUser()
        // The user fields are null when no one is signed in; only the event type differs from
        // sendEventWishlistLinx.
        eventRepository.sendEventLinx(
            type = "other",
            user = UserLinx(
                id = user?.id,
                email = user?.email
            )
        )
    }

    fun sendEventWishlistLinx() = withLoading {
        val user = userRepository.getCurrentUser()
        eventRepository.sendEventLinx(
            type = "wishlist",
            user = UserLinx(
                id = user?.id,
                email = user?.email
            )
        )
    }
}
