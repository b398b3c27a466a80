/*
 * Holds the sign-in screen's observable fields: email and password typed by the user, the results
 * in user and passwordRecovered, and one-shot loading and exception events.
 */
package com.ixvavio.farmaciasapp.signin.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User

/**
 * The view model passes user, loading and exception to its superclass, so both work on these same
 * instances.
 */
data class SignInWithEmailState(
    val email: MutableLiveData<String> = MutableLiveData(),
    val password: MutableLiveData<String> = MutableLiveData(),
    val passwordRecovered: MutableLiveData<Boolean> = MutableLiveData(),
    val user: MutableLiveData<User> = MutableLiveData(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
