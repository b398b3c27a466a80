package com.ixvavio.farmaciasapp.chat.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.UserRepository

class ChatViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    val state: ChatState = ChatState()
) : ViewModel() {

    /**
     * Loading and error reporting go through state's holders; the fetched user lands in
     * state.user.
     */
    fun getUser() = withLoading(state.loading, state.exception) {

        val user = userRepository.getCurrentUser()

        state.user.value = user
    }
}
