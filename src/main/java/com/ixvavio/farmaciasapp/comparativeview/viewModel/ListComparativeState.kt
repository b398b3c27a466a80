/*
 * Holds the observable state of a comparative list screen as one bundle of LiveData holders, each
 * created empty so that observers can subscribe before any value is posted. Lists, the user, the
 * cart and stores sit in MutableLiveData. Loading, exception and payment method exception signals
 * are instead wrapped in Event and held in SingleLiveEvent.
 */
package com.ixvavio.farmaciasapp.comparativeview.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.ComparativeView
import com.ixvavio.farmaciasapp.io.model.ProductShopping
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewProduct
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewStore
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User

/**
 * As a data class, copy() and equals work on the holder objects themselves, so a copy shares the
 * same LiveData instances rather than snapshotting their current values.
 */
data class ListComparativeState(
    val comparativeViewList: MutableLiveData<List<ComparativeView>> = MutableLiveData(),
    val shoppingCart: MutableLiveData<List<ProductShopping>> = MutableLiveData(),
    val searchByStore: MutableLiveData<List<SearchComparativeViewStore>> = MutableLiveData(),
    val searchByItem: MutableLiveData<List<SearchComparativeViewProduct>> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val paymentMethodException: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val cart: MutableLiveData<ShoppingCart> = MutableLiveData(),
    val stores: MutableLiveData<List<Store>> = MutableLiveData()
)
