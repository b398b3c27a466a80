/*
 * Keeps a support chat's data in ChatState: the current user, ticket reasons, created tickets and
 * ticket messages. Every public call runs its repository request through withLoading, which is
 * given state.loading and an error holder, and writes the result into a ChatState field. The user
 * is requested once at construction, and the ticket-creation calls read that stored user for name
 * and email.
 */
package com.ixvavio.farmaciasapp.chat.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.repository.TicketsRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

class FreshdeskViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val freshdeskRepository: TicketsRepository = TicketsRepository.create(),
    val state : ChatState = ChatState()
) : ViewModel() {

    /**
     * Loads the user up front so that the later ticket-creation calls can fill in the requester's
     * name and email.
     */
    init {
        getUser()
    }

    private fun getUser() = withLoading(state.loading, state.exception) {
        state.user.value = userRepository.getCurrentUser()
    }

    //request ticket reasons defined on freshdesk
    fun getFreshdeskReasons() = withLoading(state.loading, state.exception) {
        state.freshdeskReasons.value = freshdeskRepository.getTicketReasons()
    }

    //ticketId : TicketId from freshdesk
    fun replyMessage(ticketId: String, message : ChatMessage) = withLoading(state.loading, state.exception) {
        state.chatResponse.value = freshdeskRepository.sendMessage(ticketId, message)
    }

    //ticketId : TicketId from freshdesk
    fun replyAttachment(ticketId: String, message : ChatMessage) = withLoading(state.loading, state.exception) {
        state.chatResponse.value = freshdeskRepository.sendAttachment(ticketId, message)
    }

    //ticketId : TicketId from freshdesk
    fun getMessage(ticketID: String) = withLoading(state.loading, state.exception) {
        state.chatResponse.value = freshdeskRepository.getMessage(ticketID)
    }

    //create ticket from help center
    fun createTicketFromHelpCenter(type: String,
                                   subject: String,
                                   options : List<String?>,
                                   clientVersion: String) = withLoading(state.loading, state.createTicketError) {
        // If the user has not loaded yet, name and email are sent as empty strings. Null options
        // are dropped, and failures go to createTicketError rather than exception.
        state.initNewChat.value = freshdeskRepository.createTicketFromHelpCenter(state.user.value?.name.orEmpty(),
                state.user.value?.email.orEmpty(), type, clientVersion, subject, options.filterNotNull())
    }

    //create ticket from order chat
    fun createTicketFromOrder(type: String,
                              subject: String,
                              options : List<String?>,
                              orderId: String,
                              pharmacy: Pharmacy,
                              clientVersion: String) = withLoading(state.loading, state.createTicketError) {
        // Unlike the help-center call, this one also passes orderId and pharmacy, and
        // clientVersion comes right after orderId.
        state.initNewChat.value = freshdeskRepository.createTicketFromOrder(state.user.value?.name.orEmpty(),
                state.user.value?.email.orEmpty(), type, orderId, clientVersion,
                subject, options.filterNotNull(), pharmacy)
    }

    /**
     * Polls for updates and, for each entry whose ticketId matches after toString (42 matches
     * "42"), runs getMessage. Each match starts its own withLoading fetch, so duplicate entries
     * fetch more than once.
     */
    fun checkUpdate(ticketID: String) = withLoading(state.loading, state.exception) {
        freshdeskRepository.getPollingMessage().forEach {
            if(it.ticketId.toString() == ticketID) {
                getMessage(ticketID)
            }
        }
    }

}
