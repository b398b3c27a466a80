/*
 * Groups the observable values a shopping-cart view model shares with its screens: cart contents,
 * addresses, user, store, payment cards, orders and checkout data. Lasting values sit in
 * MutableLiveData holders, while loading flags, errors and coupon results are wrapped in Event and
 * sent through SingleLiveEvent. Writers set individual fields and observers subscribe to them
 * separately. The class holds no logic and needs no particular order of calls.
 */
package com.ixvavio.farmaciasapp.shopping.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.InstallmentOption
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.PaymentMethod
import com.ixvavio.farmaciasapp.io.model.PickupWarehouse
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartAlternative
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.ShoppingCartPaymentMethods
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Each default argument creates a new holder, so every ShoppingCartState() starts with its own
 * holders, and each one has no value until something sets it. Because the fields are val
 * references, the generated copy() passes the same holder instances to the new object, so a copy
 * and its source share the data their observers see. canFinish wraps Event in a plain
 * MutableLiveData, unlike the other fields that carry Event.
 */
data class ShoppingCartState(
    val shoppingCart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val validShoppingCarts: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val shoppingCartInfo: MutableLiveData<ShoppingCartInfo> = MutableLiveData(),
    val currentShoppingCartInfo: MutableLiveData<ShoppingCartItem> = MutableLiveData(),
    val deliveryAddress: MutableLiveData<Address> = MutableLiveData(),
    val userAddress: MutableLiveData<Address> = MutableLiveData(),
    val shoppingCartPaymentMethods: MutableLiveData<ShoppingCartPaymentMethods> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val order: MutableLiveData<List<Order>> = MutableLiveData(),
    val store: MutableLiveData<Store> = MutableLiveData(),
    val userPaymentCards: MutableLiveData<List<PaymentCard>> = MutableLiveData(),
    val openStore: MutableLiveData<Store> = MutableLiveData(),

    val couponApplied: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),

    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val couponException: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),

    // The older checkout (OrderSummaryFragment and the screens it opens)
    val shoppingCartAlternatives: MutableLiveData<List<ShoppingCartAlternative>> = MutableLiveData(),
    val shoppingCartSelected: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val checkoutSummary: MutableLiveData<CheckoutSummary> = MutableLiveData(),
    val canFinish: MutableLiveData<Event<Boolean>> = MutableLiveData(),
    val installmentOption: MutableLiveData<InstallmentOption> = MutableLiveData(),
    val paymentMethods: MutableLiveData<List<PaymentMethod>> = MutableLiveData(),
    val pickupOptions: MutableLiveData<List<PickupWarehouse>> = MutableLiveData()
)
