/*
 * Runs a support chat screen that either reopens an existing ticket or guides the user through a
 * tree of reasons before creating a new one. If the nav args carry a ticket id, the screen loads
 * that ticket's messages. Otherwise it shows the reason list and keeps a stack of the user's picks
 * until an "open_chat" choice creates the ticket. ViewModel LiveData drives every screen change,
 * and fragment results under fixed keys pass update signals to and from the host. Shared
 * preferences hold a five-minute expiry per order so that a second ticket is refused during that
 * window, and picked images are size-checked, turned into a File and sent as attachments.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.chat.adapter.FreshdeskReasonAdapter
import com.ixvavio.farmaciasapp.chat.viewModel.FreshdeskViewModel
import com.ixvavio.farmaciasapp.core.adapter.MessagesAdapter
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.ChatResponse
import com.ixvavio.farmaciasapp.io.model.Conversation
import com.ixvavio.farmaciasapp.io.model.FreshdeskReason
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.util.Calendar

class ChatFragment : Fragment(), FreshdeskReasonAdapter.AdapterListener {

    /**
     * Fetched lazily on first use, which is setupViewModel in onCreate, and scoped to this
     * fragment.
     */
    private val freshdeskViewModel: FreshdeskViewModel by lazy {
        ViewModelProviders.of(this).get(FreshdeskViewModel::class.java)
    }

    private val args: ChatFragmentArgs by navArgs()

    /**
     * Copied from the nav args in onViewCreated; initNewChatObserver later replaces it with the id
     * of the newly created ticket so that badge updates can check it.
     */
    private var ticketId: String? = null
    private var orderId: String? = null
    private var pharmacy: Pharmacy? = null

    /**
     * The first reason the user picked; null means the root list is still showing. The setter
     * fills the header before storing, and passing null leaves the header text unchanged.
     */
    private var freshdeskReason: FreshdeskReason? = null
    private fun setFreshdeskReason(value: FreshdeskReason?) {
        value?.let { populateHeader(it) }
        freshdeskReason = value
    }

    /**
     * Set once the chat layout is shown, after which backVerify leaves the screen instead of
     * stepping back through reasons.
     */
    private var openChat = false

    private val messageReplyAdapter = MessagesAdapter()
    private val freshdeskReasonAdapter = FreshdeskReasonAdapter(this)

    /**
     * Stack of reasons picked after the first one; resolveBackFlow pops it and createTicket maps
     * it to option strings.
     */
    private var freshdeskOptions = arrayListOf<FreshdeskReason>()

    /**
     * Set only by moveFreshdeskReasons on the first pick; createTicket reads both, so they must be
     * assigned before an "open_chat" item can be clicked.
     */
    lateinit var type: String
    lateinit var subject: String

    companion object {
        private const val TICKET_IDENTIFY_IN_MEMORY_KEY = "TICKET_IDENTIFY_IN_MEMORY_KEY"
        private const val DEFAULT_TICKET_IDENTIFY_KEY = "DEFAULT_TICKET_IDENTIFY_KEY"

        private const val UPDATE_BADGE_KEY = "UPDATE_BADGE_KEY"
        private const val OPEN_POOLING_KEY = "OPEN_POOLING_KEY"
        private const val UPDATE_POOLING_KEY = "UPDATE_POOLING_KEY"

        /**
         * 20 × 1024 × 1024 = 20,971,520 bytes, compared against the byte count from countBytes.
         */
        private const val MAX_IMAGE_SIZE_BYTES = 20 * 1024 * 1024
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
        // Drops expired five-minute entries before any new ticket check reads them.
        clearOldTicketSavedInMemory()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ticketId = args.ticketId
        orderId = args.orderId
        pharmacy = args.pharmacy

        // A ticket id means the screen resumes that chat directly; without one it starts the
        // reason flow and requests the root reasons.
        ticketId?.let {
            freshdeskViewModel.getMessage(it)
            openChat()
            requireView().findViewById<ActionBarTop>(R.id.actionBar).title = "Ticket $it"
        } ?: run {
            setupReasonAdapter()
            freshdeskViewModel.getFreshdeskReasons()
            requireView().findViewById<ActionBarTop>(R.id.actionBar)
                .title = getString(R.string.label_new_service)
        }

        backButton()
        setupFragmentListener()
    }

    private fun backButton() {
        requireView().findViewById<ActionBarTop>(R.id.actionBar).arrowBack = { backVerify() }
    }

    //region setupViewModel
    private fun setupViewModel() {
        // The fragment is the lifecycle owner here, so values are delivered only once it is
        // started, which comes after onViewCreated; the observers rely on that because they call
        // requireView.
        freshdeskViewModel.state.apply {
            loading.observe(this@ChatFragment, loadingObserver(R.id.loading_view))
            exception.observe(this@ChatFragment, errorObserver())
            createTicketError.observe(this@ChatFragment, createTicketErrorObserver())
            initNewChat.observe(this@ChatFragment, initNewChatObserver())
            freshdeskReasons.observe(this@ChatFragment, freshdeskReasonObserver())
            chatResponse.observe(this@ChatFragment, chatResponseObserver())
        }
    }

    private fun setupFragmentListener() {
        // Ignored until a ticket id exists, so a badge signal during the reason flow does nothing.
        setFragmentResultListener(this, UPDATE_BADGE_KEY) { _, _ ->
            ticketId?.let { freshdeskViewModel.checkUpdate(it) }
        }
    }

    private fun createTicketErrorObserver(): Observer<Event<Exception>> {
        return Observer {
            // An API error with code "409" shows the conflict dialog; every other error goes to
            // the shared error observer.
            it.contentIfNotHandled?.let { exception ->
                when (exception) {
                    is IoException.ApiRequestError -> {
                        if (exception.code == "409") {
                            showDialogTicketConflict()
                        } else {
                            errorObserver().onChanged(Event(exception))
                        }
                    }
                    else -> {
                        errorObserver().onChanged(Event(exception))
                    }
                }
            }
        }
    }

    /**
     * On a new ticket, the screen switches to chat and records the five-minute block under the
     * order id, or under the default key for help-center tickets. It then sets chatResponse so
     * that chatResponseObserver renders the messages, and signals the host under OPEN_POOLING_KEY.
     */
    private fun initNewChatObserver() = Observer<ChatResponse?> {
        it ?: return@Observer
        openChat()
        saveTicketInfoInMemory(it.orderId ?: DEFAULT_TICKET_IDENTIFY_KEY)
        freshdeskViewModel.state.chatResponse.value = it
        ticketId = it.ticketID.toString()
        setFragmentResult(this, OPEN_POOLING_KEY, bundleOf())
    }

    private fun chatResponseObserver(): Observer<ChatResponse?> {
        return Observer {
            it ?: return@Observer
            // A "closed" or "resolved" ticket hides both the attach icon and the message field,
            // which makes the chat read-only.
            val status = it.status
            requireView().findViewById<View>(R.id.layoutChatSession)
                .findViewById<ImageView>(R.id.addResource).isVisible =
                !(status == "closed" || status == "resolved")

            requireView().findViewById<EditText>(R.id.chatMessage).isVisible =
                !(status == "closed" || status == "resolved")
            setupChatAdapter()
            requireView().findViewById<ActionBarTop>(R.id.actionBar).title = "Ticket ${it.ticketID}"
            // Stops any running scroll before the adapter data is replaced.
            requireView().findViewById<View>(R.id.layoutChatSession)
                .findViewById<RecyclerView>(R.id.chatRecycler).stopScroll()
            messageReplyAdapter.chatInfo = it
            messageReplyAdapter.conversationList = transformConversationList(it)
            requireView().findViewById<View>(R.id.layoutChatSession)
                .findViewById<RecyclerView>(R.id.chatRecycler)
                .smoothScrollToPosition(it.conversation.count()) // conversation.count() is the position of index + 1
            // Sent after every render so the host can react to each chat update.
            setFragmentResult(this, UPDATE_POOLING_KEY, bundleOf())
        }
    }

    private fun setupUI() {
        requireView().findViewById<View>(R.id.layoutChatSession).isVisible = true
        // The send icon trims the text and sends only non-empty text, but it clears the field in
        // every case. The author id is parsed from userFreshdeskID with BigInteger, so a
        // non-numeric id throws NumberFormatException.
        requireView().findViewById<View>(R.id.layoutChatSession).findViewById<EditText>(R.id.chatMessage).endIcon = Pair(
                R.drawable.ic_send_message
            ) {
                val text =
                    requireView().findViewById<EditText>(R.id.chatMessage).getText().trim().toString()
                if (text.isNotEmpty()) {
                    freshdeskViewModel.replyMessage(
                        freshdeskViewModel.state.chatResponse.value?.ticketID.toString(),
                        ChatMessage(
                            freshdeskViewModel.state.chatResponse.value?.userFreshdeskID?.let { id ->
                                BigInteger(
                                    id
                                )
                            },
                            text
                        )
                    )
                }
                requireView().findViewById<View>(R.id.layoutChatSession)
                    .findViewById<EditText>(R.id.chatMessage).setText("")
            }
        requireView().findViewById<View>(R.id.layoutChatSession)
            .findViewById<ImageView>(R.id.addResource)
            .setOnClickListener {
                // A new GetResourceDialog is added each time; its picked Uri comes back through
                // the listener registered in listener().
                activity?.supportFragmentManager?.beginTransaction()
                    ?.add(
                        GetResourceDialog(),
                        GetResourceDialog().tag
                    )
                    ?.commit()
            }
        // Registered on every setupUI call, which runs each time openChat does.
        listener()
    }

    private fun freshdeskReasonObserver() = Observer<List<FreshdeskReason>?> {
        // The list, which may be null, is passed to the adapter unchanged.
        freshdeskReasonAdapter.currentFreshdeskReasons = it
        resolveHeaderVisibility(true)
    }
    //endregion

    //region ReasonAdapter
    private fun setupReasonAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFreshDesk).adapter =
            freshdeskReasonAdapter
        // Stamped once when the reason list is set up; the label does not update afterwards.
        requireView().findViewById<Label>(R.id.labelReasonHour).text = resolveCurrentHour()
    }

    private fun resolveHeaderVisibility(isVisible: Boolean) {
        requireView().findViewById<Label>(R.id.labelReasonTitle).isVisible = isVisible
        requireView().findViewById<Label>(R.id.labelReasonSubtitle).isVisible = isVisible
        requireView().findViewById<Label>(R.id.labelReasonHour).isVisible = isVisible
    }

    private fun populateHeader(freshdeskReason: FreshdeskReason) {
        resolveHeaderVisibility(true)
        requireView().findViewById<Label>(R.id.labelReasonTitle).text = freshdeskReason.title
        requireView().findViewById<Label>(R.id.labelReasonSubtitle).text = freshdeskReason.subTitle
    }

    /**
     * Pads hour and minute to two digits, for example 9:05 becomes "09" and "05" in the format
     * string; returns null when the fragment has no context.
     */
    private fun resolveCurrentHour(): String? {
        return Calendar.getInstance().run {
            context?.getString(
                R.string.freshdesk_hour_format,
                String.format("%02d", get(Calendar.HOUR_OF_DAY)),
                String.format("%02d", get(Calendar.MINUTE))
            )
        }
    }

    private fun backVerify() {
        // Leaves the screen when the user is at the root with nothing picked, or when the chat is
        // open; otherwise it steps back one level and hides the chat layout.
        if ((freshdeskOptions.isEmpty() && freshdeskReason == null) || openChat) {
            findNavController().popBackStack()
        } else {
            resolveBackFlow()
            requireView().findViewById<View>(R.id.layoutChatSession).isVisible = false
        }
    }

    private fun resolveBackFlow() {
        // Trace: first pick A, then B and C, gives options [B, C]. The first back removes C and
        // shows B.nextOptions. The next back (size 1) reads A.nextOptions before removing B. The
        // last back clears A and shows the root list held in the state.
        val paramList: List<FreshdeskReason>? = when {
            freshdeskOptions.size == 1 -> {
                val param = freshdeskReason?.nextOptions
                freshdeskOptions.removeLastOrNull()
                param
            }
            freshdeskOptions.isNotEmpty() -> {
                freshdeskOptions.removeLastOrNull()
                freshdeskOptions.lastOrNull()?.nextOptions
            }
            else -> {
                // Clearing to null keeps the header visible with the old text, because the setter
                // only fills the header for non-null values.
                setFreshdeskReason(null)
                freshdeskViewModel.state.freshdeskReasons.value
            }
        }
        freshdeskReasonAdapter.currentFreshdeskReasons = paramList
    }

    override fun onFreshdeskReasonClicker(freshdeskReason: FreshdeskReason) {
        // "open_chat" and "back_option" are the two synthetic items built in moveFreshdeskReasons;
        // every other type moves one level deeper.
        when (freshdeskReason.type) {
            "open_chat" -> {
                createTicket(subject, freshdeskOptions.map { it.option ?: "" })
            }
            "back_option" -> {
                backVerify()
            }
            else -> {
                moveFreshdeskReasons(freshdeskReason)
            }
        }
    }

    private fun moveFreshdeskReasons(freshdeskReason: FreshdeskReason) {
        // Only the first pick becomes the root reason and sets type and subject; later picks are
        // pushed onto freshdeskOptions.
        if (this.freshdeskReason == null) {
            setFreshdeskReason(freshdeskReason)
            type = freshdeskReason.type.toString()
            subject = freshdeskReason.option.toString()
        } else {
            freshdeskOptions.add(freshdeskReason)
        }
        // True when nextOptions is null or empty, so a leaf reason shows the two synthetic buttons
        // for opening the chat or going back.
        if (freshdeskReason.nextOptions?.isEmpty() != false) {
            freshdeskReasonAdapter.currentFreshdeskReasons = listOf(
                    FreshdeskReason(
                        getString(R.string.freshdesk_conflict_init_chat_button),
                        "open_chat",
                        null,
                        null,
                        emptyList()
                    ),
                    FreshdeskReason(
                        getString(R.string.freshdesk_conflict_back_options_button),
                        "back_option",
                        null,
                        null,
                        emptyList()
                    )
                )
        } else {
            freshdeskReasonAdapter.currentFreshdeskReasons = freshdeskReason.nextOptions
        }
    }

    private fun createTicket(subject: String, options: List<String>) {
        // The order id is the key for order tickets and DEFAULT_TICKET_IDENTIFY_KEY is the key for
        // help-center tickets, so one help-center ticket blocks any other for five minutes.
        if (verifyTicketCreatedSavedInMemory(orderId ?: DEFAULT_TICKET_IDENTIFY_KEY)) {
            showDialogTicketConflict()
            return
        }

        val currentOrderId = orderId
        // The order path also passes the pharmacy from the args through safeLet together with the
        // order id.
        if (currentOrderId != null) {
            safeLet(currentOrderId, pharmacy) { order, store ->
                freshdeskViewModel.createTicketFromOrder(
                    type, subject, options, order, store, setupLabelVersion()
                )
            }
        } else {
            freshdeskViewModel.createTicketFromHelpCenter(type, subject, options, setupLabelVersion())
        }
    }
    //endregion

    private fun openChat() {
        // Set before setupUI, so a back press during setup already leaves the screen.
        openChat = true
        setupUI()
    }

    private fun setupChatAdapter() {
        requireView().findViewById<View>(R.id.layoutChatSession)
            .findViewById<RecyclerView>(R.id.chatRecycler).adapter = messageReplyAdapter
    }

    /**
     * Sends the versionName of the com.ixvavio.farmaciasapp package as the ticket's app
     * version.
     */
    private fun setupLabelVersion(): String {
        // Reads versionName through the package manager for this fixed package name.
        return requireContext().packageManager.getPackageInfo("com.ixvavio.farmaciasapp", 0).versionName
    }

    /**
     * Groups consecutive messages that share name and type into runs, for example authors [A, A,
     * B, A] give [[A, A], [B], [A]]. An empty conversation gives an empty list.
     */
    private fun transformConversationList(chatResponse: ChatResponse): List<List<Conversation>> {
        val chatList = arrayListOf<List<Conversation>>()
        val chatItem = arrayListOf<Conversation>()
        chatResponse.conversation.forEachIndexed { index, it ->
            val nextItem = chatResponse.conversation.getOrNull(index - 1)
            if (index != 0) {
                if (it.name == nextItem?.name ?: "" && it.type == nextItem?.type ?: "") {
                    chatItem.add(it)
                } else {
                    // The run is copied before clear, because the same buffer is reused for the
                    // next run.
                    chatList.add(chatItem.toList())
                    chatItem.clear()
                    chatItem.add(it)
                }
            } else {
                chatItem.add(it)
            }
            if (index == chatResponse.conversation.lastIndex) {
                chatList.add(chatItem.toList())
            }
        }
        return chatList
    }

    /**
     * Stores an expiry of now plus five minutes, so a ticket created at 10:00 blocks that key
     * until 10:05.
     */
    private fun saveTicketInfoInMemory(identify: String) {
        Calendar.getInstance().apply {
            add(Calendar.MINUTE, 5)
        }.also {
            activity?.getSharedPreferences(
                TICKET_IDENTIFY_IN_MEMORY_KEY, Context.MODE_PRIVATE
            )?.edit { putLong(identify, it.timeInMillis) }
        }
    }

    private fun verifyTicketCreatedSavedInMemory(identify: String): Boolean {
        val calendar = Calendar.getInstance()
        // True only while now is before the stored expiry; a missing key, or no activity, reads as
        // 0 and returns false.
        return calendar.timeInMillis < (activity?.getSharedPreferences(
            TICKET_IDENTIFY_IN_MEMORY_KEY,
            Context.MODE_PRIVATE
        )?.getLong(identify, 0) ?: 0)
    }

    /**
     * Removes every entry whose expiry has passed; values that are not Long are left in place.
     */
    private fun clearOldTicketSavedInMemory() {
        val calendar = Calendar.getInstance()
        activity?.getSharedPreferences(
            TICKET_IDENTIFY_IN_MEMORY_KEY,
            Context.MODE_PRIVATE
        )?.let { sharedPreferences ->
            sharedPreferences.edit {
                sharedPreferences.all.forEach {
                    val timeInMillis = it.value as? Long
                    timeInMillis?.let { value ->
                        if (value <= calendar.timeInMillis) {
                            remove(it.key)
                        }
                    }
                }
            }
        }
    }

    private fun showDialogTicketConflict() {
        // Its only button dismisses the dialog, so the user stays on the current screen.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(getString(R.string.freshdesk_conflict_message))
            .setPositiveButton(getString(R.string.freshdesk_conflict_confirm_button)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    //region ImageDialogListner
    private fun listener() {
        // The picked Uri is read from "URI". The feedback view shows when the image is over the
        // limit, and only images within the limit are converted and sent with a fixed Portuguese
        // text.
        setFragmentResultListener(this, "GetResourceDialog_Listener") { _, bundle ->
            val uri = bundle.get("URI") as? Uri
            uri?.let {
                requireView().findViewById<Feedback>(R.id.feedbackSizeImage).isVisible =
                    !isImageWithinLimit(uri)
                if (isImageWithinLimit(uri)) {
                    // A null file ends the handler without sending anything.
                    val file = uriToFile(uri) ?: return@setFragmentResultListener
                    freshdeskViewModel.replyAttachment(
                        freshdeskViewModel.state.chatResponse.value?.ticketID.toString(),
                        ChatMessage(
                            freshdeskViewModel.state.chatResponse.value?.userFreshdeskID?.let { id ->
                                BigInteger(
                                    id
                                )
                            },
                            "Você enviou um anexo",
                            file
                        )
                    )
                }
            }
        }
    }

    private fun isImageWithinLimit(uri: Uri): Boolean {
        // Opens the Uri twice: the first stream is decoded for bounds only (no pixel data), and
        // the second is read to the end to count bytes. If the first stream can't be opened, the
        // image counts as within the limit, and an IOException counts as over it.
        return try {
            val inputStream = context?.contentResolver?.openInputStream(uri)
            inputStream?.use {
                val options = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeStream(it, null, options)
                val imageSize = context?.contentResolver?.openInputStream(uri)?.use { sizeStream ->
                    countBytes(sizeStream)
                } ?: 0L
                imageSize <= MAX_IMAGE_SIZE_BYTES
            } ?: true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Reads to the end in 8 KiB chunks; a 20,000-byte image reads 8192 + 8192 + 3616.
     */
    private fun countBytes(input: InputStream): Long {
        var total = 0L
        val buffer = ByteArray(8 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read == -1) break
            total += read
        }
        return total
    }

    /**
     * Uses the media store file path when the query returns a readable one. Otherwise the content
     * is copied to a local file.
     */
    private fun uriToFile(uri: Uri): File? {
        // Asks the media store for the DATA column, which may hold a file path on disk.
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context?.contentResolver?.query(uri, projection, null, null, null)

        return cursor?.use {
            val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
            // A missing column, an empty cursor, a null path or an unreadable file all yield null,
            // which falls through to copying.
            if (columnIndex >= 0 && it.moveToFirst()) {
                it.getString(columnIndex)?.let { filePath -> File(filePath) }?.takeIf { f -> f.canRead() }
            } else {
                null
            }
        } ?: getFileFromUri(uri)
    }

    /**
     * Copies the content into the app's external pictures directory under a timestamped ".jpg"
     * name; an IOException is printed and null is returned.
     */
    private fun getFileFromUri(uri: Uri): File? {
        try {
            val contentResolver = context?.contentResolver
            val fileName = "file_${System.currentTimeMillis()}.jpg"
            val directory = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val file = File(directory, fileName)
            val inputStream = contentResolver?.openInputStream(uri)

            inputStream?.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(4 * 1024) // Criar um buffer de leitura
                    var byteCount: Int
                    while (input.read(buffer).also { byteCount = it } != -1) {
                        output.write(buffer, 0, byteCount)
                    }
                    output.flush()
                }
            }

            return file
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }
    //endregion

}
