/*
 * Gathers the search screen's observable state in one value: offers, store, user, cart, address,
 * filter, loading and error signals each sit in their own LiveData holder, which one side posts to
 * and the other observes.
 */
package com.ixvavio.farmaciasapp.search.viewModel

import androidx.lifecycle.MutableLiveData

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PharmaciesApi
import com.ixvavio.farmaciasapp.io.model.SearchFilter
import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User

import kotlin.Pair

/**
 * Each property defaults to a new empty holder; copy() passes the same holder objects along, so a
 * copy and its original publish through shared LiveData instances, and equality compares holders
 * rather than their current values.
 */
data class SearchState(
    val searchOffers: SingleLiveEvent<SearchOffersApi> = SingleLiveEvent(),
    val cardPharmacyGroup: MutableLiveData<Store> = MutableLiveData(),
    val nextPageSearchOffer: MutableLiveData<SearchOffersApi> = MutableLiveData(),
    val relatedIds: MutableLiveData<Pair<Long, Long>> = MutableLiveData(),
    val term: MutableLiveData<String> = MutableLiveData(),
    val resourceId: MutableLiveData<String> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val userLogged: MutableLiveData<User> = MutableLiveData(),
    val deliveryAddress: SingleLiveEvent<Address> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val searchStore: SingleLiveEvent<PharmaciesApi> = SingleLiveEvent(),
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val paymentMethodException: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val searchFilter: MutableLiveData<SearchFilter> = MutableLiveData(),
)
