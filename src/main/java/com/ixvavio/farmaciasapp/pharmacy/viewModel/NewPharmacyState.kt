/*
 * Collects the observable state of the new-pharmacy screen in one data class whose fields each
 * default to a new holder. Values such as stores, cart, user and addresses sit in MutableLiveData,
 * while loading and error signals are SingleLiveEvent holders of Event.
 */
package com.ixvavio.farmaciasapp.pharmacy.viewModel

import androidx.lifecycle.MutableLiveData

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Defaults are evaluated per instance, so separate states never share a holder, but copy() reuses
 * the same ones.
 */
data class NewPharmacyState(
    val landingPageItems: MutableLiveData<List<LandingPageComponent>> = MutableLiveData(),
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val paymentMethodException: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val storeDetails: MutableLiveData<Store> = MutableLiveData(),
    val lastStoreId: MutableLiveData<Long> = MutableLiveData(),
    val stores: MutableLiveData<List<Store>> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val deliveryAddress: MutableLiveData<Address> = MutableLiveData(),
    val newAddress: MutableLiveData<Address> = MutableLiveData()
)
