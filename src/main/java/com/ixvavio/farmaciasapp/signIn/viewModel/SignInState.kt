/*
 * Holds the observable data for the sign-in screen: the signed-in user, loading and error events,
 * and a signal that a one-time code was sent.
 */
package com.ixvavio.farmaciasapp.signIn.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User

/**
 * otpSent carries Void, so observers react to the emission itself rather than to any value.
 */
data class SignInState(
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),

    val user: MutableLiveData<User> = MutableLiveData(),

    val otpSent: MutableLiveData<Void> = MutableLiveData(),

    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
