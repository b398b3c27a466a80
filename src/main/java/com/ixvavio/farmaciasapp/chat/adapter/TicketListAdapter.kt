package com.ixvavio.farmaciasapp.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.common.format
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.Ticket

import kotlinx.android.synthetic.main.row_ticket.view.*

import java.util.Calendar

class TicketListAdapter(
    private val listener: ChatListListener
) : RecyclerView.Adapter<TicketListAdapter.ViewHolder>() {

    var tickets: MutableList<Ticket> = mutableListOf()
        set(value) {
            field = value
            // Assigning tickets assumes totalResults is already set. Paging only applies when
            // there are more than 30 results.
            hasMore = totalResults > 30 && value.isNotEmpty()
            notifyDataSetChanged()
        }

    var pollingMessages: List<PollingMessage> = emptyList()
        set(value) {
            field = value
            // Mutates the ticket objects in place. A ticket with no matching polling entry gets
            // zero unread messages.
            tickets.forEach { ticket ->
                ticket.messages = value.firstOrNull {
                        it.ticketId == ticket.ticketId
                    }?.messages.orZero()
            }
            notifyDataSetChanged()
        }


    var totalResults: Int = 0
    private var hasMore: Boolean = false

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder = when (viewType) {
        // View types are the enum ordinals, so getItemViewType and this method must use the same
        // enum.
        ViewType.TICKET_VIEW_TYPE.ordinal -> {
            ViewHolder.TicketHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_ticket, parent, false)
            )
        }
        ViewType.LOAD_MORE_VIEW_TYPE.ordinal -> {
            ViewHolder.LoadMoreViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_load_more, parent, false)
            )
        }
        else -> null
    }!!

    override fun getItemCount(): Int {
        // Recomputed on every count, which overrides the value set by the setters. For example,
        // totalResults 45 with 30 tickets gives 31 rows, and with 45 tickets gives 45 rows.
        hasMore = tickets.size != totalResults && totalResults > 30
        var itemCount = tickets.size
        // An empty list still reports one row
        if (tickets.isEmpty()) itemCount += 1
        return if (hasMore) {
            itemCount + 1
        } else {
            itemCount
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The load-more row is always the last position.
        return if (hasMore && position == itemCount - 1) {
            ViewType.LOAD_MORE_VIEW_TYPE.ordinal
        } else if (tickets.isEmpty()) {
            throw Exception("Item class not supported")
        } else {
            ViewType.TICKET_VIEW_TYPE.ordinal
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder.TicketHolder -> {
                tickets.getOrNull(position)?.let {
                    ticket(holder.itemView, it, listener)
                }
            }
            is ViewHolder.LoadMoreViewHolder -> {
                // Requests more only while the loaded count does not exceed the total. With 30
                // tickets this passes 1, and with 45 tickets it passes 15.
                if (tickets.size <= totalResults) {
                    if (tickets.size % 30 == 0) {
                        listener.onLoadMore(1)
                    } else {
                        listener.onLoadMore(tickets.size % 30)
                    }
                }
            }
        }
    }

    private fun ticket(
        view: View,
        ticket: Ticket,
        listener: ChatListListener
    ) {
        view.labelNameMessage.text = ticket.title
        view.label_ticket.text = ticket.subtitle
        val cal = Calendar.getInstance()
        // The cutoff is 24 hours before now. Newer updates show the time, and older ones show day
        // and month.
        cal.add(Calendar.HOUR, -24)
        val date = cal.time
        view.updateTimeTicket.text = if (ticket.updatedAt.after(date)) {
            ticket.updatedAt.format("HH:mm")
        } else {
            ticket.updatedAt.format("dd MMM")
        }
        view.messagesNotRead.number = ticket.messages
        view.messagesNotRead.isVisible = ticket.messages > 0
        // Both branches set background and elevation because holders are recycled and would
        // otherwise keep the previous ticket's styling.
        if (ticket.messages > 0) {
            view.ticketBackground.background = ContextCompat.getDrawable(
                view.context,
                R.drawable.white_background_corners_16
            )
            view.ticketBackground.elevation = view.getPixelFromDp(1).toFloat()
        } else {
            view.ticketBackground.background = null
            view.ticketBackground.elevation = 0f
        }
        view.setOnClickListener {
            listener.onTicketClicked(ticket)
        }
    }

    fun addTicketInList(ticketList: List<Ticket>) {
        // Appends to the existing tickets rather than replacing them.
        tickets.addAll(ticketList)
        hasMore = totalResults > 30 && tickets.isNotEmpty()
        notifyDataSetChanged()
    }

    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class TicketHolder(view: View) : ViewHolder(view)
        class LoadMoreViewHolder(view: View) : ViewHolder(view)
    }

    enum class ViewType {
        TICKET_VIEW_TYPE, LOAD_MORE_VIEW_TYPE
    }

    interface ChatListListener {
        fun onTicketClicked(ticket: Ticket)
        fun onLoadMore(page: Int)
    }
}
