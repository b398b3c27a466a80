/*
 * Holds the observable state for a screen that deals with user addresses and shopping carts.
 * Lasting values sit in MutableLiveData fields. Loading, success and exception signals are Event
 * objects sent through SingleLiveEvent.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo

/**
 * Each default builds a new holder, so every state instance owns its own LiveData objects.
 */
data class UserAddressesState(
    val userAddresses: MutableLiveData<List<Address>> = MutableLiveData(),
    val deliveryAddress: MutableLiveData<Address> = MutableLiveData(),
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val validShoppingCarts: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val shoppingCartInfo: MutableLiveData<ShoppingCartInfo> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val success: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
