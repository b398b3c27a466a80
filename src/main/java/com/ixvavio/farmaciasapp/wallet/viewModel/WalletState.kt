/*
 * Groups the observable holders for a wallet screen's state: the list of payment cards, the text
 * of each card-entry field, card info, flag and favorite status, a validity flag, tooltip
 * visibility, and notifications for messages, loading, errors, changes and card removal. Code that
 * writes sets values on these holders and observers react to each one separately.
 */
package com.ixvavio.farmaciasapp.wallet.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.CardInfo
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.ShoppingCartPaymentMethods

/**
 * Each default builds a new holder with no initial value, so reading it yields null until
 * something sets it. copy() passes the same holder instances along, so a copied state shares its
 * observables with the original.
 */
data class WalletState(
    val paymentCards: MutableLiveData<List<PaymentCard>> = MutableLiveData<List<PaymentCard>>(),
    val cardHolderName: MutableLiveData<String> = MutableLiveData<String>(),
    val cardNickname: MutableLiveData<String> = MutableLiveData<String>(),
    val cardNumber: MutableLiveData<String> = MutableLiveData<String>(),
    val cardExpiration: MutableLiveData<String> = MutableLiveData<String>(),
    val cardCvv: MutableLiveData<String> = MutableLiveData<String>(),
    val cardCpf: MutableLiveData<String> = MutableLiveData<String>(),
    val cardInfo: MutableLiveData<CardInfo> = MutableLiveData<CardInfo>(),
    val fieldsValid: MutableLiveData<Boolean> = MutableLiveData<Boolean>(),
    val message: SingleLiveEvent<Event<Int>> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val shoppingCartPaymentMethods: MutableLiveData<ShoppingCartPaymentMethods> = MutableLiveData<ShoppingCartPaymentMethods>(),
    val changed: SingleLiveEvent<Boolean> = SingleLiveEvent(),
    val cardRemoved: SingleLiveEvent<Boolean> = SingleLiveEvent(),
    val cardFlag: MutableLiveData<String> = MutableLiveData<String>(),
    val cardFavorite: MutableLiveData<Boolean> = MutableLiveData<Boolean>(),
    val tooltipCvv: MutableLiveData<Boolean> = MutableLiveData<Boolean>(),
    val tooltipCpf: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
)
