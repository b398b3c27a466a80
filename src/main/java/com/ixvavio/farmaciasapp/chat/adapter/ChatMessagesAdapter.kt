/*
 * Turns a list of chat messages into RecyclerView rows: date separators, customer bubbles and
 * attendant bubbles. Assigning messages filters, sorts and rebuilds the private item list, whose
 * setter refreshes the whole list; setting finished also refreshes everything so that bound rows
 * switch to a grey style. getItemViewType returns the item type's ordinal, which
 * onCreateViewHolder maps back to one of three layouts and holder classes, and onBindViewHolder
 * fills each row by holder class. A message whose file has a url is shown as an image loaded by
 * Picasso; otherwise its text is shown.
 */
package com.ixvavio.farmaciasapp.chat.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChatMessagesAdapter : RecyclerView.Adapter<ChatMessagesAdapter.ViewHolder>() {

    /**
     * The ordinals of these constants are the view type ints passed between getItemViewType and
     * onCreateViewHolder.
     */
    enum class ItemType {
        DAY,
        SYSTEM_MESSAGE,
        USER_MESSAGE
    }

    var messages: List<ChatMessage>? = null
    set(value) {
        // Keep only messages that carry text or an attached file
        field = value?.filter {
            // A message with no text is dropped when its file is null, its file id is null, or its
            // file id is -1.
            it.message.isNullOrEmpty().not() || (it.file?.id ?: -1L) != -1L
        }
        // Sorts by creation time, so a later setter call with the same messages in another order
        // builds the same items.
        val sorted = field?.sortedBy { it.createdAt } ?: emptyList()

        val items = mutableListOf<Item>()

        // A DAY item comes before the first message and before any message whose dd/MM/yyyy string
        // differs from the previous one's. For example, messages at 23:50 on 10/03 and 00:05 on
        // 11/03 get two separators. Each DAY item holds the message that follows it, so the binder
        // can read that message's date.
        sorted.forEachIndexed { index, message ->
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            if (index == 0) {
                items.add(Item(type = ItemType.DAY, message = message))
            } else {
                val previousMessage = sorted[index - 1]
                if (simpleDateFormat.format(previousMessage.createdAt) != simpleDateFormat.format(message.createdAt)) {
                    items.add(Item(type = ItemType.DAY, message = message))
                }
            }
            // Only a customer id of exactly 1 gives a user bubble. Any other id, or a null type,
            // customer or id, gives an attendant bubble.
            if (message.type?.customer?.id == 1L) {
                items.add(Item(type = ItemType.USER_MESSAGE, message = message))
            } else {
                items.add(Item(type = ItemType.SYSTEM_MESSAGE, message = message))
            }
        }

        // This assignment goes through the items setter, which calls notifyDataSetChanged.
        this.items = items
    }

    /**
     * Only changes colours and backgrounds at bind time, so a full refresh is needed to restyle
     * rows already on screen.
     */
    var finished: Boolean = false
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    private var items: List<Item>? = null
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            // Each row type has its own layout. Any viewType outside the three ordinals throws.
            ItemType.DAY.ordinal -> ViewHolder.DayViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat_message_day, parent, false))
            ItemType.USER_MESSAGE.ordinal -> ViewHolder.UserMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat_message_user, parent, false))
            ItemType.SYSTEM_MESSAGE.ordinal -> ViewHolder.SystemMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat_message_system, parent, false))
            else -> throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount is 0 while items is null, so bind is only reached after messages has been
        // set.
        val item = items!![position]
        when (holder) {
            is ViewHolder.DayViewHolder -> {
                // Dates are shown as an abbreviated weekday, day and full month in Brazilian
                // Portuguese. A date equal to the current device date is shown as "Hoje".
                val dateFormatter = SimpleDateFormat("EEE, dd MMMM", Locale("pt", "BR"))
                val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
                val today = simpleDateFormat.format(Date())
                if (today == simpleDateFormat.format(item.message!!.createdAt)) {
                    holder.itemView.findViewById<Label>(R.id.labelChatMessageDay).text = "Hoje"
                } else {
                    holder.itemView.findViewById<Label>(R.id.labelChatMessageDay).text = dateFormatter.format(item.message.createdAt)
                }
            }
            is ViewHolder.UserMessageViewHolder -> {
                // Both visibilities are set on every bind because holders are recycled. Otherwise
                // a reused row could keep the image or text state of an earlier message.
                if (item.message!!.file?.url != null) {
                    holder.itemView.findViewById<Label>(R.id.labelChatMessageUserMessage).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.imageChatMessageUserMessage).visibility = View.VISIBLE
                    Picasso.get().load(item.message.file!!.url!!.mediumSize).into(holder.itemView.findViewById<ImageView>(R.id.imageChatMessageUserMessage))
                } else {
                    holder.itemView.findViewById<Label>(R.id.labelChatMessageUserMessage).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.imageChatMessageUserMessage).visibility = View.GONE
                    holder.itemView.findViewById<Label>(R.id.labelChatMessageUserMessage).text = item.message.message
                }
                holder.itemView.findViewById<Label>(R.id.labelChatMessageUserHour).text =
                    formatHourToUtc(item.message.createdAt)
                // Both branches set the colour and background, so a recycled row never keeps the
                // style from its last bind.
                if (finished) {
                    holder.itemView.findViewById<Label>(R.id.labelChatMessageUserMessage)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<LinearLayout>(R.id.containerChatUserMessage)
                        .setBackgroundResource(R.drawable.chat_message_finished_background)
                } else {
                    holder.itemView.findViewById<Label>(R.id.labelChatMessageUserMessage)
                        .setTextColor(Color.parseColor("#4B4B4B"))
                    holder.itemView.findViewById<LinearLayout>(R.id.containerChatUserMessage)
                        .setBackgroundResource(R.drawable.chat_message_user_background)
                }
            }
            is ViewHolder.SystemMessageViewHolder -> {
                if (item.message!!.file?.url != null) {
                    holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemMessage).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.imageChatMessageSystemMessage).visibility = View.VISIBLE
                    Picasso.get().load(item.message.file!!.url!!.mediumSize).into(holder.itemView.findViewById<ImageView>(R.id.imageChatMessageSystemMessage))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemMessage).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.imageChatMessageSystemMessage).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemMessage).text = item.message.message
                }
                // The author name comes from the message's author and is shown with the prefix
                // "Atendente: ".
                holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemUser).text = "Atendente: ${item.message.author?.name}"
                holder.itemView.findViewById<Label>(R.id.labelChatMessageSystemHour).text =
                    formatHourToUtc(item.message.createdAt)
                if (finished) {
                    holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemUser)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemMessage)
                        .setTextColor(Color.parseColor("#999999"))
                    holder.itemView.findViewById<LinearLayout>(R.id.containerChatSystemMessage)
                        .setBackgroundResource(R.drawable.chat_message_finished_background)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemUser)
                        .setTextColor(Color.parseColor("#9ED6EE"))
                    holder.itemView.findViewById<TextView>(R.id.labelChatMessageSystemMessage)
                        .setTextColor(Color.parseColor("#FFFFFF"))
                    holder.itemView.findViewById<LinearLayout>(R.id.containerChatSystemMessage)
                        .setBackgroundResource(R.drawable.chat_message_system_background)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The type's ordinal is the view type, which must match a branch in onCreateViewHolder.
        return items!![position].type.ordinal
    }

    // Reads the hour as UTC and renders it in the device's time zone
    private fun formatHourToUtc(date: Date?): String {
        // The time is formatted as device-local HH:mm, that text is read back as a UTC time on 1
        // January 1970, and then formatted again in the device zone. The device offset is
        // therefore applied once more. For example, with a device at UTC-3, a message shown
        // locally at 14:00 is parsed as 14:00 UTC and displayed as 11:00. The offset used is the
        // one in effect on that 1970 date.
        val format = SimpleDateFormat("HH:mm")
        val originalDateString = format.format(date)
        val utcFormat = SimpleDateFormat("HH:mm")
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")
        val utcDate = utcFormat.parse(originalDateString)
        val finalDate = SimpleDateFormat("HH:mm").format(utcDate)
        return finalDate
    }

    /**
     * Every item built in the messages setter carries a message, which the binder relies on with
     * !!.
     */
    data class Item(
        val type: ItemType,
        val message: ChatMessage? = null
    )

    /**
     * Because the class is sealed, the when in onBindViewHolder covers every holder class. Child
     * views are looked up with findViewById on every bind.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class DayViewHolder(view: View) : ViewHolder(view)
        class UserMessageViewHolder(view: View) : ViewHolder(view)
        class SystemMessageViewHolder(view: View) : ViewHolder(view)
    }

}
