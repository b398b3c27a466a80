/*
 * Shows one conversation bubble. The view inflates its layout into itself. Assigning conversations
 * restyles the header from the first entry and hands the whole list to a fresh reply adapter for
 * the inner list. The header depends only on that first entry's type, so the order of the list
 * matters.
 */
package com.ixvavio.farmaciasapp.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.MessageReplyAdapter
import com.ixvavio.farmaciasapp.io.model.Conversation

class Message : ConstraintLayout {

    /**
     * Assigning runs setupReplies after the field is stored, so it reads the new list. The initial
     * empty default does not go through the setter, so the header keeps its layout defaults until
     * the first assignment.
     */
    var conversations: List<Conversation> = listOf()
        set(value) {
            field = value
            setupReplies()
        }

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context, attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context, attrs, defStyleAttr) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { init(context, attrs, defStyleAttr, defStyleRes) }

    private fun init(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.message, this)
    }

    private fun setupReplies() {
        // An empty list yields null here, and null counts as not the user: the avatar is shown,
        // the title is empty and start-aligned.
        val message = conversations.firstOrNull()
        findViewById<ImageView>(R.id.messageAvatar).visibility = if(message?.type != TYPE_USER) View.VISIBLE else View.GONE
        findViewById<Label>(R.id.messageTitleFAPP).text = message?.name.orEmpty()
        findViewById<Label>(R.id.messageTitleFAPP).textAlignment = if(message?.type == TYPE_USER) View.TEXT_ALIGNMENT_TEXT_END else View.TEXT_ALIGNMENT_TEXT_START
        findViewById<Label>(R.id.messageTitleFAPP).setTextColor(ContextCompat.getColor(context, if(message?.type == TYPE_USER) R.color.label_color else R.color.email_button_color))
        val adapter = MessageReplyAdapter()
        findViewById<RecyclerView>(R.id.messageList).adapter = adapter;
        adapter.conversations = conversations
    }

    companion object {
        private const val TYPE_USER = "User"
    }

}
