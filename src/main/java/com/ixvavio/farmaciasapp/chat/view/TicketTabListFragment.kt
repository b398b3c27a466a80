/*
 * Lists the tickets of one status inside a tab. The ViewModel's state LiveData drive the adapter:
 * page 1 reloads on every resume and replaces the list. Further pages requested through onLoadMore
 * are appended, and polled message updates are handed to the adapter once per event. Tapping a
 * ticket navigates to the chat with its id.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.chat.adapter.TicketListAdapter
import com.ixvavio.farmaciasapp.chat.viewModel.TicketListViewModel
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.io.model.Ticket
import com.ixvavio.farmaciasapp.io.model.Tickets

/**
 * One tab of TicketListFragment: the tickets of one status ("open" or "closed"), 30 a page.
 */
class TicketTabListFragment : Fragment(), TicketListAdapter.ChatListListener {

    /**
     * Scoped to this fragment, so each tab instance has its own ViewModel and its own lists.
     */
    private val ticketListViewModel by lazy {
        ViewModelProviders.of(this).get(TicketListViewModel::class.java)
    }

    /**
     * Created with the fragment, so it outlives view recreation; the adapter calls back into this
     * fragment through ChatListListener.
     */
    private val adapter = TicketListAdapter(this)

    /**
     * A missing STATUS argument gives an empty string, which is still sent as the status.
     */
    private val status by lazy { arguments?.getString(STATUS).orEmpty() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ticket_tab_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same adapter is reattached each time the view is created, keeping rows already
        // loaded.
        view.findViewById<RecyclerView>(R.id.ticketsList).adapter = adapter
        with(ticketListViewModel.state) {
            loading.observe(viewLifecycleOwner, loadingObserver(R.id.loading_view))
            exception.observe(viewLifecycleOwner, errorObserver())
            ticket.observe(viewLifecycleOwner, ticketsObserver())
            // Later pages are appended through addTicketInList rather than replacing the list.
            nextPageTickets.observe(viewLifecycleOwner, Observer { it?.let(adapter::addTicketInList) })
            // Wrapped in Event, so one update reaches the adapter once even when observers
            // reattach after view recreation.
            updateMessages.observe(viewLifecycleOwner, Observer { event ->
                event.contentIfNotHandled?.let { adapter.pollingMessages = it }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Always page 1, so coming back to the tab refreshes the list from the start.
        ticketListViewModel.getTickets(status, 1)
    }

    // The adapter has no row for an empty list, so an empty page shows the label instead.
    private fun ticketsObserver() = Observer<Tickets?> { tickets ->
        adapter.totalResults = tickets?.total ?: 0
        // Copied into a mutable list so later pages can be appended to it.
        adapter.tickets = tickets?.tickets.orEmpty().toMutableList()
        // Exactly one of the list and the empty label is visible after each page 1 result.
        requireView().findViewById<RecyclerView>(R.id.ticketsList).isVisible = adapter.tickets.isNotEmpty()
        requireView().findViewById<Label>(R.id.labelNoTickets).isVisible = adapter.tickets.isEmpty()
        // Message updates are requested only after the ticket list has been replaced.
        ticketListViewModel.updateMessage()
    }

    override fun onTicketClicked(ticket: Ticket) {
        // Uses the action of TicketListFragment's directions; the ticket id is sent as a String.
        findNavController().safeNavigation(
            TicketListFragmentDirections.actionTicketListFragmentToChatFragment(ticketId = ticket.ticketId.toString())
        )
    }

    /**
     * The page number comes from the adapter; this only forwards it.
     */
    override fun onLoadMore(page: Int) {
        ticketListViewModel.loadMoreTickets(page)
    }

    companion object {
        private const val STATUS = "STATUS"

        /**
         * The status travels in arguments, so it is kept when the fragment is recreated.
         */
        fun newInstance(status: String): Fragment =
            TicketTabListFragment().apply { arguments = bundleOf(STATUS to status) }
    }
}
