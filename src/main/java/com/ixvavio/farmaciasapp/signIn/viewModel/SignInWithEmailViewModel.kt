/*
 * Handles sign-in with email. Text changes are stored in the shared state, then loginWithEmail or
 * recoverPassword reads them, calls the repository and publishes the outcome to that state. The
 * email must be set before either action, or nothing happens.
 */
package com.ixvavio.farmaciasapp.signin.viewModel

import com.ixvavio.farmaciasapp.core.viewModel.SocialLoginViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.UserRepository

class SignInWithEmailViewModel(userRepository: UserRepository = UserRepository.create(),
                               val state: SignInWithEmailState = SignInWithEmailState()) :
    SocialLoginViewModel(userRepository, state.user, state.loading, state.exception) {

    fun onEmailChanged(email: String) {
        state.email.value = email
    }

    fun onPasswordChanged(password: String) {
        state.password.value = password
    }

    fun loginWithEmail() = withLoading(loading = state.loading, exception = state.exception) {
        // A null email or password returns from the lambda before any repository call, leaving
        // user unchanged.
        val email = state.email.value ?: return@withLoading
        val password = state.password.value ?: return@withLoading
        val loggedUser = userRepository.loginWithEmail(email, password)
        state.user.value = loggedUser
    }

    fun recoverPassword() = withLoading(loading = state.loading, exception = state.exception) {
        val email = state.email.value ?: return@withLoading
        userRepository.recoverPassword(email)
        // Reached only if recoverPassword returns normally; a thrown exception skips this line.
        state.passwordRecovered.value = true
    }
}
