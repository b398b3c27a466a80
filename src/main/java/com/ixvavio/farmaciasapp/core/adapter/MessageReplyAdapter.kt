/*
 * Shows the replies of one conversation thread as rows. Each row's text, date and optional image
 * are aligned to one side by who sent the message. The `conversations` list is the only data
 * source. Assigning it redraws the whole list, and each bind resets every view it touches so that
 * recycled rows keep no leftover state.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.common.format
import com.ixvavio.farmaciasapp.io.model.Conversation
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

class MessageReplyAdapter : RecyclerView.Adapter<MessageReplyAdapter.MessageReplyViewHolder>() {

    /**
     * Every assignment calls notifyDataSetChanged, so each row rebinds even when only one reply
     * changed.
     */
    var conversations: List<Conversation> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageReplyViewHolder {
        return MessageReplyViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_message_reply, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MessageReplyViewHolder, position: Int) {
        // A position past the end of the list skips the bind and leaves the row's previous content
        // in place.
        conversations.getOrNull(position)?.let(holder::bind)
    }

    override fun getItemCount(): Int {
        return conversations.size
    }

    inner class MessageReplyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(conversation: Conversation) {
            // The formatted reply is used when present and the raw reply otherwise. The text is
            // converted to spanned text and its surrounding whitespace is trimmed.
            itemView.findViewById<Label>(R.id.messageReplayText).text = (conversation.replyFormatted ?: conversation.reply)?.toSpanned()?.trim()
            itemView.findViewById<Label>(R.id.messageReplayDate).text = conversation.createdAt?.format("dd 'de' MMMM '-' HH'h'mm")

            // A bias of 1 pushes the text, date and image to the end edge for "User" messages. Any
            // other type gets 0, which pins them to the start edge.
            val bias = if (conversation.type == "User") 1f else 0f

            (itemView.findViewById<Label>(R.id.messageReplayText).layoutParams as ConstraintLayout.LayoutParams).horizontalBias = bias
            (itemView.findViewById<Label>(R.id.messageReplayDate).layoutParams as ConstraintLayout.LayoutParams).horizontalBias = bias
            (itemView.findViewById<ImageView>(R.id.messageReplayImage).layoutParams as ConstraintLayout.LayoutParams).horizontalBias = bias

            // Only the first attachment is shown, and any further ones are ignored.
            conversation.attachments?.firstOrNull()?.let { attachment ->
                itemView.findViewById<ImageView>(R.id.messageReplayImage).apply {
                    visibility = View.VISIBLE
                    // The image is scaled to 75x100 and center-cropped, with corners rounded to
                    // radius 8 and a margin of 0.
                    Picasso
                        .get()
                        .load(attachment.attachmentUrl)
                        .transform(RoundedCornersTransformation(8, 0))
                        .resize(75, 100)
                        .centerCrop()
                        .into(itemView.findViewById<ImageView>(R.id.messageReplayImage))
                }

                itemView.findViewById<Label>(R.id.messageReplayText).apply {
                    setTextColor(itemView.resources.getColor(R.color.green_2))
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attachment, 0, 0, 0)
                }
            } ?: run {
                // A recycled row may have shown an attachment: hide it and restore the plain text.
                itemView.findViewById<ImageView>(R.id.messageReplayImage).visibility = View.GONE
                itemView.findViewById<Label>(R.id.messageReplayText).apply {
                    setTextColor(itemView.resources.getColor(R.color.label_color))
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }

            itemView.findViewById<Label>(R.id.messageReplayText)
                .apply {
                    // The selected state and the text alignment follow the same "User" check as
                    // the bias.
                    isSelected = conversation.type == "User"
                    textAlignment = if (conversation.type == "User") View.TEXT_ALIGNMENT_TEXT_END else View.TEXT_ALIGNMENT_TEXT_START
                }
        }
    }
}
