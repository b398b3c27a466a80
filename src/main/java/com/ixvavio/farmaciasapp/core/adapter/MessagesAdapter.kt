/*
 * Builds the chat screen list around a ChatResponse header and groups of conversations. Position 0
 * is the new-chat header. A waiting alert follows when there are no groups. Otherwise there is one
 * row per group, and a closed alert comes last for closed or resolved chats. getItemCount,
 * getItemViewType and onBindViewHolder must agree on this layout. `chatInfo` has no setter hook,
 * so the refresh comes only from assigning `conversationList`.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.Message
import com.ixvavio.farmaciasapp.io.model.ChatResponse
import com.ixvavio.farmaciasapp.io.model.Conversation

import java.text.SimpleDateFormat
import java.util.Locale

class MessagesAdapter : RecyclerView.Adapter<MessagesAdapter.ViewHolder>() {

    var chatInfo: ChatResponse? = null
    var conversationList: List<List<Conversation>> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // Example: a chat with 2 groups and status "closed" gives 1 + 2 + 1 = 4 rows. With no
        // groups and status "open" it gives 1 + 0 + 1 = 2 rows.
        var count = if (chatInfo != null) 1 else 0

        count += conversationList.size
        if (conversationList.isEmpty()) count++
        if (chatInfo?.status == "closed" || chatInfo?.status == "resolved") count++
        return count
    }

    /**
     * The branches are checked in order. With no groups and a "closed" chat, positions 0, 1 and 2
     * become NEW_CHAT, ALERT and ALERT_CLOSED.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ViewTypes.NEW_CHAT.ordinal
            position == 1 && conversationList.isEmpty() -> ViewTypes.ALERT.ordinal
            position == itemCount - 1 && chatInfo?.status == "closed" -> ViewTypes.ALERT_CLOSED.ordinal
            position == itemCount - 1 && chatInfo?.status == "resolved" -> ViewTypes.ALERT_CLOSED.ordinal
            // Any position that is not the header or a closing alert is a conversation row
            // whenever groups exist.
            conversationList.isNotEmpty() -> ViewTypes.CHAT.ordinal
            else -> throw Exception("Item class not supported")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ViewTypes.ALERT_CLOSED.ordinal -> {
                ViewHolder.AlertClosedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_alert_closed, parent, false))
            }

            ViewTypes.CHAT.ordinal -> {
                ViewHolder.MessageReplyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_message, parent, false))
            }

            ViewTypes.NEW_CHAT.ordinal -> {
                ViewHolder.NewChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_message_new_chat, parent, false))
            }

            ViewTypes.ALERT.ordinal -> {
                ViewHolder.AlertViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_alert_waiting, parent, false))
            }

            else -> null
        }!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder.NewChatViewHolder -> {
                holder.itemView.apply {
                    // A new OptionsAdapter is created on every bind of the header.
                    val optionsAdapter = OptionsAdapter()
                    findViewById<RecyclerView>(R.id.messageOption).findViewById<RecyclerView>(R.id.messageOption).adapter = optionsAdapter

                    findViewById<ConstraintLayout>(R.id.infoTicket).isSelected = true
                    // The order label is hidden when the chat has no orderId.
                    findViewById<Label>(R.id.messageNumberOfOrder).visibility = if (chatInfo?.orderId == null) View.GONE else View.VISIBLE
                    findViewById<Label>(R.id.messageNumberOfOrder).text = "Pedido #${chatInfo?.orderId}"
                    findViewById<Label>(R.id.messageSubject).text = chatInfo?.subject
                    findViewById<Label>(R.id.messageReplyDate).text = SimpleDateFormat("dd 'de' MMMM '-' HH'h'mm", Locale.getDefault()).format(chatInfo?.createdAt)
                    chatInfo?.options.let {
                        if (it != null) {
                            optionsAdapter.options = it
                        }
                    }
                }
            }

            is ViewHolder.MessageReplyViewHolder -> {
                // The header sits at position 0, so the row at position p shows the group at index
                // p - 1.
                conversationList.getOrNull(position - 1)?.let {
                    holder.itemView.findViewById<Message>(R.id.messageReply).conversations = it
                }
            }

            is ViewHolder.AlertViewHolder -> Unit
            is ViewHolder.AlertClosedViewHolder -> Unit
        }
    }

    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class NewChatViewHolder(view: View) : ViewHolder(view)

        class MessageReplyViewHolder(view: View) : ViewHolder(view)

        class AlertViewHolder(view: View) : ViewHolder(view)

        class AlertClosedViewHolder(view: View) : ViewHolder(view)
    }

    /**
     * The ordinals are used as view type ids, so reordering these constants changes the ids.
     */
    enum class ViewTypes {
        NEW_CHAT,
        ALERT,
        CHAT,
        ALERT_CLOSED
    }
}
