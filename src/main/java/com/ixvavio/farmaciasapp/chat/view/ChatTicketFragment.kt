/*
 * Displays one chat ticket's messages and lets the user send text, attach an image, or reopen a
 * closed chat. The ChatViewModel is shared through the host activity, so it is looked up and its
 * LiveData observed in onCreate, before any view exists. Views are wired in onViewCreated. The
 * observers call requireView, so they depend on LiveData delivering values only once the fragment
 * is started, which comes after onViewCreated.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.chat.adapter.ChatMessagesAdapter
import com.ixvavio.farmaciasapp.chat.viewModel.ChatViewModel
import com.ixvavio.farmaciasapp.core.dialog.PickImageFragment
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.TextArea
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.ChatTicket
import kotlinx.android.synthetic.main.fragment_chat_ticket.view.*
import java.io.BufferedInputStream

class ChatTicketFragment : Fragment() {

    /**
     * Set in setupViewModel from the activity's ViewModel store, so every fragment of that
     * activity sees the same state; it must be set before the observers below are registered.
     */
    lateinit var chatViewModel: ChatViewModel
    /**
     * Created with the fragment rather than the view, so the same adapter and its finished flag
     * are reattached if the view is recreated.
     */
    private val adapter = ChatMessagesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_chat_ticket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar()

        setupButtonChatSendMessage()
        setupListChatMessages()
        setupButtonChatAttachFile()

        requireView().findViewById<TextArea>(R.id.editChatMessage).setBackgroundResource(0)
        // Reopening only changes local UI and the adapter flag; the next messages emission
        // recomputes the closed state from the ticket status and can hide the footer again.
        requireView().findViewById<PrimaryButton>(R.id.buttonReopenChat).setOnClickListener {
            adapter.finished = false
            requireView().findViewById<PrimaryButton>(R.id.buttonReopenChat).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.containerCharFooterMessage).visibility =
                View.VISIBLE
        }

        // The send button starts disabled and follows whether the text is non-empty, so an empty
        // message cannot be sent.
        val button = requireView().findViewById<PrimaryButton>(R.id.buttonChatSendMessage)
        button.isEnabled = false
        val edit = requireView().findViewById<TextArea>(R.id.editChatMessage)
        edit.addAfterTextChanged {
            button.isEnabled = it.isNotEmpty()
        }
    }

    private fun setupViewModel() {
        activity?.let {
            chatViewModel = ViewModelProviders.of(it).get(ChatViewModel::class.java)
        }

        chatViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        chatViewModel.state.exception.observe(this, errorObserver())
        chatViewModel.state.selectedTicket.observe(this, selectedTicketObserver())
        chatViewModel.state.selectedTicketMessages.observe(this, selectedTicketMessagesObserver())
    }

    private fun selectedTicketMessagesObserver() = Observer<List<ChatMessage>> { messages ->
        val chatClosed = chatViewModel.state.selectedTicket.value?.status?.id ?: 1L == 2L
        adapter.messages = messages
        adapter.finished = chatClosed

        // Scrolls toward the end of the list after each update so the newest message is in view.
        requireView()?.let {
            it.listChatMessages.layoutManager?.smoothScrollToPosition(
                it.listChatMessages, RecyclerView.State(), it.listChatMessages.adapter?.itemCount ?: 0
            )
        }

        // Closed chats swap the message footer for the reopen button; open chats show the reverse.
        if (chatClosed) {
            requireView().findViewById<PrimaryButton>(R.id.buttonReopenChat).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.containerCharFooterMessage).visibility =
                View.GONE
        } else {
            requireView().findViewById<PrimaryButton>(R.id.buttonReopenChat).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.containerCharFooterMessage).visibility =
                View.VISIBLE
        }
    }

    /**
     * With a ticket id, the title comes from the ticket's header, using the profile picture's
     * mediumSize image when present and the home logo otherwise. Without an id, order data from
     * the shared state is used if orderId is set, else a generic help title.
     */
    private fun selectedTicketObserver() = Observer<ChatTicket> { ticket ->
        if (ticket.id != null) {
            // The order id is parsed as a Long, so a non-numeric, zero or negative id is treated
            // as no order.
            if (ticket.order != null && (ticket.order?.id?.toLongOrNull() ?: 0L) > 0L) {
                if (ticket.profilePicture != null) {
                    setupActionBar(
                        titleString = ticket.headerTitle,
                        subtitleString = ticket.headerSubtitle,
                        imageSrc = ticket.profilePicture?.mediumSize,
                    )

                } else {
                    setupActionBar(
                        titleString = ticket.headerTitle,
                        subtitleString = ticket.headerSubtitle,
                        imageRes = R.drawable.ic_logo_home
                    )
                }
            } else if (ticket.profilePicture != null) {
                setupActionBar(
                    titleString = ticket.headerTitle,
                    subtitleString = ticket.headerSubtitle,
                    imageSrc = ticket.profilePicture?.mediumSize,
                )

            } else {
                setupActionBar(
                    titleString = ticket.headerTitle,
                    subtitleString = ticket.headerSubtitle,
                    imageRes = R.drawable.ic_logo_home
                )
            }
        } else if (chatViewModel.state.orderId != null) {
            setupActionBar(
                titleString = "Pedido ${chatViewModel.state.orderRefId}",
                subtitleString = chatViewModel.state.orderStatus.toString(),
                imageRes = R.drawable.ic_logo_home
            )
        } else {
            setupActionBar(
                titleString = "Ajuda",
                imageRes = R.drawable.ic_logo_home
            )
        }
    }

    private fun setupListChatMessages() {
        requireView().listChatMessages.layoutManager = LinearLayoutManager(this.context)
        requireView().listChatMessages.adapter = adapter
    }

    private fun setupButtonChatSendMessage() {
        requireView().buttonChatSendMessage.setOnClickListener {
            // Sends the current text, then clears the field and disables the button; the button
            // stays off until new text is typed.
            chatViewModel.sendMessage(requireView().editChatMessage.text)
            requireView().editChatMessage.setText("", false)
            requireView().buttonChatSendMessage.isEnabled = false
        }
    }

    private fun setupButtonChatAttachFile() {
        requireView().buttonChatAttachFile.setOnClickListener {
            // When the fragment has no fragment manager, the click does nothing.
            fragmentManager?.let {
                PickImageFragment {
                    // The picker returns a content Uri. If the context is missing or
                    // openInputStream returns null, no image is sent.
                    val stream = context?.contentResolver?.openInputStream(it)
                    val image = stream?.let { input ->
                        val reader = input as? BufferedInputStream ?: BufferedInputStream(input)
                        // use closes the stream after the whole file has been read into memory as
                        // one byte array.
                        reader.use { buffer ->
                            buffer.readBytes()
                        }
                    }
                    image?.let { data ->
                        chatViewModel.sendImage(data)
                    }
                }.show(it, tag)
            }
        }
    }
}
