/*
 * Groups the observable state of an order view: the order, user, payment card and user IP as
 * MutableLiveData, plus rating result, loading flag and exceptions wrapped in Event through
 * SingleLiveEvent.
 */
package com.ixvavio.farmaciasapp.order.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Each default builds new holders, so every OrderState() starts empty, while copy() shares the
 * same LiveData objects with the original.
 */
data class OrderState(
    val order: MutableLiveData<Order> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val rateOrderSuccess: SingleLiveEvent<Event<Int>> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val paymentCard: MutableLiveData<PaymentCard> = MutableLiveData(),
    val userIp: MutableLiveData<String> = MutableLiveData()
)
