/*
 * Loads support tickets from the repository and publishes them through the observable holders in
 * TicketState. getTickets stores the status filter and replaces the ticket list. loadMoreTickets
 * reuses that stored status, so it yields a null page until getTickets has run. updateMessage
 * posts polling messages as a one-time event.
 */
package com.ixvavio.farmaciasapp.chat.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.Ticket
import com.ixvavio.farmaciasapp.io.model.Tickets
import com.ixvavio.farmaciasapp.io.repository.TicketsRepository
import kotlinx.coroutines.Job

class TicketListViewModel(
    private val ticketsRepository: TicketsRepository = TicketsRepository.create(),
    val state: TicketState = TicketState()
) : ViewModel() {

    data class TicketState(
        val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
        val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
        val ticket: MutableLiveData<Tickets> = MutableLiveData(),
        val nextPageTickets: MutableLiveData<List<Ticket>> = MutableLiveData(),
        val updateMessages: SingleLiveEvent<Event<List<PollingMessage>>> = SingleLiveEvent(),
        val status: MutableLiveData<String> = MutableLiveData()
    )

    fun getTickets(status: String, page: Int) = withLoading(state.loading, state.exception) {
        state.status.value = status
        state.ticket.value = ticketsRepository.getTickets(status, page)
        /**
         * Cleared so a page loaded under an earlier fetch is not left beside the fresh list.
         */
        state.nextPageTickets.value = null
    }

    fun loadMoreTickets(page: Int) = withLoading(state.loading, state.exception) {
        val status = state.status.value
        // With no stored status, no request is made and observers see null.
        if (status == null) {
            state.nextPageTickets.value = null
        } else {
            val tickets = ticketsRepository.getTickets(status, page)
            // A null repository result also publishes null here.
            state.nextPageTickets.value = tickets?.tickets
        }
    }

    /**
     * Unlike the ticket loaders, this passes no loading or exception holders to withLoading.
     */
    fun updateMessage() = withLoading {
        state.updateMessages.value = Event(ticketsRepository.getPollingMessage())
    }

}
