/*
 * Exchanges a Facebook or Google token for a User through the repository and posts it to the
 * shared userLiveData. Each sign-in runs through withLoading, so loading and exception events are
 * raised around the request.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

open class SocialLoginViewModel(
    open val userRepository: UserRepository,
    private val userLiveData: MutableLiveData<User>,
    private val loading: SingleLiveEvent<Event<Boolean>>? = null,
    private val exception: SingleLiveEvent<Event<Exception>>? = null) : ViewModel() {

    var checkedFaceLogin = false

    fun signInWithFacebook(token: String): Job {
        return withLoading(loading, exception) {
            val user = userRepository.loginWithFacebook(token)
            userLiveData.value = user
            // Only the Facebook path sets this flag: true when the repository returned a user,
            // false when it returned null.
            checkedFaceLogin = user != null
        }
    }

    fun signInWithGoogle(token: String): Job {
        return withLoading(loading, exception) {
            val user = userRepository.loginWithGoogle(token)
            userLiveData.value = user
        }
    }
}
