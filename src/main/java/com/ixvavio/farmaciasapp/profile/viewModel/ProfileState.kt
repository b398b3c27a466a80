/*
 * Groups the profile screen's observable state: user, picture, message, loading and error events,
 * and a birth date error flag.
 */
package com.ixvavio.farmaciasapp.profile.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User

/**
 * pictureBase64 is a plain var rather than LiveData, so changing it notifies no observer.
 */
data class ProfileState(
    val user: MutableLiveData<User> = MutableLiveData(),
    val picture: MutableLiveData<String> = MutableLiveData(),
    var pictureBase64: String? = null,
    val message: SingleLiveEvent<Event<Int>> = SingleLiveEvent(),
    val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val birthDateError: MutableLiveData<Boolean> = MutableLiveData(),
)
