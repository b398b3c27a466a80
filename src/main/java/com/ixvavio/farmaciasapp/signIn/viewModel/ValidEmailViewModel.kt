/*
 * Keeps the email being typed in state.email and asks the user repository whether it is available,
 * writing the answer to state.validEmail. The check runs inside withLoading with the same loading
 * and exception holders given to the base view model.
 */
package com.ixvavio.farmaciasapp.signin.viewModel

import com.ixvavio.farmaciasapp.core.viewModel.SocialLoginViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

class ValidEmailViewModel(
    userRepository: UserRepository = UserRepository.create(),
    val state: ValidEmailState = ValidEmailState()
) : SocialLoginViewModel(userRepository, state.user, state.loading, state.exception) {

    fun onEmailChanged(email: String) {
        state.email.value = email
    }

    fun checkEmailAvaiable(): Job = withLoading(state.loading, state.exception) {
        // With no email entered yet, no request is made and validEmail keeps its earlier value.
        state.email.value?.let {
            val isEmailAvaiable = userRepository.checkEmailAvailable(it)
            state.validEmail.value = isEmailAvaiable
        }
    }
}
