/*
 * Runs sign-in logic on top of SocialLoginViewModel and adds a request for an emailed one-time
 * code.
 */
package com.ixvavio.farmaciasapp.signIn.viewModel

import com.ixvavio.farmaciasapp.core.viewModel.SocialLoginViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.UserRepository

/**
 * The base class receives the state's own user, loading and exception holders, so its results
 * appear in the same state the screen observes.
 */
class SignInViewModel(
    userRepository: UserRepository = UserRepository.create(),
    val state: SignInState = SignInState()
) : SocialLoginViewModel(userRepository, state.user, state.loading, state.exception) {
    /**
     * withLoading receives the state's loading and exception holders.
     */
    fun requestEmailOTP(email: String) = withLoading(state.loading, state.exception) {
        state.otpSent.postValue(userRepository.requestEmailOTP(email))
    }

}
