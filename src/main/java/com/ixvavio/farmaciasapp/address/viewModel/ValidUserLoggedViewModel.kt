/*
 * Fetches the current user from UserRepository inside withLoading and publishes it into the
 * ViewModel's ValidUserLoggedState.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

class ValidUserLoggedViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    val state: ValidUserLoggedState = ValidUserLoggedState()
) : ViewModel() {

    /**
     * Hands the state's exception event to withLoading and returns its Job, so callers can cancel
     * or join the fetch.
     */
    fun getCurrentUser(): Job = withLoading(exception = state.exception) {
        val user = userRepository.getCurrentUser()
        state.user.value = user
    }
}
