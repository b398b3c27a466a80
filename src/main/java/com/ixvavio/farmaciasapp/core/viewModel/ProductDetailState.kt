/*
 * Holds the observable state of a product detail screen: the page, offers, cart, cart info and
 * user as MutableLiveData, plus loading, errors, payment method errors and message ids as
 * Event-wrapped SingleLiveEvent signals.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.PageApi
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Each default builds a new holder per instance; as a data class, equals and copy work on holder
 * references, so copy() shares the same LiveData objects.
 */
data class ProductDetailState(
    val page: MutableLiveData<PageApi> = MutableLiveData(),
    val searchOffer: MutableLiveData<List<SearchOffer>> = MutableLiveData(),
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val shoppingCartInfo: MutableLiveData<ShoppingCartInfo> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val paymentMethodException: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val message: SingleLiveEvent<Event<Int>> = SingleLiveEvent()
)
