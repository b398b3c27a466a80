/*
 * Holds the values a phone-validation screen observes: one-shot loading and exception events, the
 * user, and Boolean flags for overall field validity, each of six code slots and the phone check.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.MutableLiveData

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Every field defaults to a holder with no value, so observers get nothing until a value is
 * posted.
 */
data class PhoneValidationState(
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val fieldsValid : MutableLiveData<Boolean> = MutableLiveData(),
    val code1: MutableLiveData<Boolean> = MutableLiveData(),
    val code2: MutableLiveData<Boolean> = MutableLiveData(),
    val code3: MutableLiveData<Boolean> = MutableLiveData(),
    val code4: MutableLiveData<Boolean> = MutableLiveData(),
    val code5: MutableLiveData<Boolean> = MutableLiveData(),
    val code6: MutableLiveData<Boolean> = MutableLiveData(),
    val phoneValidation : MutableLiveData<Boolean> = MutableLiveData()
)
