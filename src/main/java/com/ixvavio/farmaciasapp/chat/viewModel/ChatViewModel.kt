/*
 * Runs the chat screen's logic: it loads the current user and sends text or images for the ticket
 * selected in the shared ChatState, adding each message returned by the repository to that
 * ticket's list. Every action runs inside withLoading with the state's loading and exception
 * holders. A ticket must be selected before a send has any effect.
 */
package com.ixvavio.farmaciasapp.chat.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.ChatRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

class ChatViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    val state: ChatState = ChatState(),
    private val chatRepository: ChatRepository = ChatRepository.create()
) : ViewModel() {

    fun getUser() = withLoading(state.loading, state.exception) {

        val user = userRepository.getCurrentUser()

        state.user.value = user
    }

    /** Sends a text to the selected ticket and adds the answer to its messages. */
    fun sendMessage(message: String) = withLoading(state.loading, state.exception) {
        // With no ticket selected, nothing is sent and the messages stay as they are.
        val ticket = state.selectedTicket.value ?: return@withLoading
        // A missing token or refId goes out as an empty string. A null reply leaves the list
        // unchanged.
        chatRepository.addMessage(ticket.token.orEmpty(), ticket.refId.orEmpty(), message)?.let {
            state.selectedTicketMessages.value = state.selectedTicketMessages.value.orEmpty() + it
        }
    }

    /** Sends a picture to the selected ticket and adds the answer to its messages. */
    fun sendImage(image: ByteArray) = withLoading(state.loading, state.exception) {
        val ticket = state.selectedTicket.value ?: return@withLoading
        chatRepository.addImage(ticket.token.orEmpty(), ticket.refId.orEmpty(), image)?.let {
            state.selectedTicketMessages.value = state.selectedTicketMessages.value.orEmpty() + it
        }
    }
}
