/*
 * Groups the chat feature's observable state in one object. Loading, error, ticket-creation-error
 * and new-chat signals go through SingleLiveEvent holders, while user, chat response, reasons and
 * the selected ticket with its messages sit in MutableLiveData.
 */
package com.ixvavio.farmaciasapp.chat.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.ChatResponse
import com.ixvavio.farmaciasapp.io.model.ChatTicket
import com.ixvavio.farmaciasapp.io.model.FreshdeskReason
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Every property has a default, so ChatState() starts empty. The order fields are plain vars, so
 * setting them notifies no observer. copy() shares the same LiveData instances rather than
 * creating new ones.
 */
data class ChatState(
        val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
        val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
        val createTicketError: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
        val initNewChat: SingleLiveEvent<ChatResponse> = SingleLiveEvent(),
        val user: MutableLiveData<User> = MutableLiveData(),
        val chatResponse: MutableLiveData<ChatResponse> = MutableLiveData(),
        val freshdeskReasons: MutableLiveData<List<FreshdeskReason>> = MutableLiveData(),
        val selectedTicket: MutableLiveData<ChatTicket> = MutableLiveData(),
        val selectedTicketMessages: MutableLiveData<List<ChatMessage>> = MutableLiveData(),
        var orderId: Long? = null,
        var orderRefId: String? = null,
        var orderStatus: String? = null
)
