/*
 * Holds the home screen's observable state as LiveData fields. Data that persists, such as the
 * address, landing page components, cart, stores and user, sits in MutableLiveData, which keeps
 * its latest value for new observers. One-shot signals such as the slug page, the last unrated
 * order, loading and errors use SingleLiveEvent, most of them wrapped in Event.
 */
package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.PageApi
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Every field defaults to an empty holder, so a default instance starts with no values set.
 */
data class InitHomeState(
    val deliveryAddress: MutableLiveData<Address> = MutableLiveData(),
    val landingPageData: MutableLiveData<List<LandingPageComponent>> = MutableLiveData(),
    val slugPage: SingleLiveEvent<PageApi> = SingleLiveEvent(),
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val stores: MutableLiveData<List<Store>> = MutableLiveData(),
    val userLogged: MutableLiveData<User> = MutableLiveData(),
    val lastOrderNotRated: SingleLiveEvent<Event<Order>> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val paymentMethodException: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
