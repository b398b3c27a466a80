/*
 * Shows the user's saved payment cards in a bottom sheet that opens fully expanded. It reads its
 * launch options from the host activity's intent extras, loads cards through WalletViewModel and
 * sends delete, rename and add actions to child dialogs whose outcomes return through fragment
 * result listeners. onCreate must read the launch data before the view exists, because
 * setupButtons and the card adapter both depend on it. When receiveCallback is true, a tapped or
 * newly added card is posted under "WalletDialog_Listener" and the sheet closes. Otherwise a newly
 * added card shows a success banner.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.adapter.CardBrandsAdapter
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.messageObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.wallet.R
import com.ixvavio.farmaciasapp.wallet.adapter.PaymentCardAdapter
import com.ixvavio.farmaciasapp.wallet.viewModel.WalletViewModel

class WalletDialog : BottomSheetDialogFragment(), PaymentCardAdapter.AdapterListener, CardBrandsAdapter.OnCardBrandSelectedListener {

    /**
     * Resolved lazily on first use and scoped to this fragment, so rotations reuse the same
     * ViewModel and its state.
     */
    private val walletViewModel: WalletViewModel by lazy {
        ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }

    private val cardBrandsAdapter = CardBrandsAdapter(this)

    private var selectedCardId: String? = null

    /**
     * Lazy so that the adapter captures selectedCardId after setupInitData has filled it in during
     * onCreate. Built at field initialisation, it would always receive null.
     */
    private val cardsAdapter: PaymentCardAdapter by lazy {
        PaymentCardAdapter(this, selectedCardId)
    }

    private var listBrands: List<String>? = null

    private var creditPayment: CreditPayment? = null

    /**
     * Acts as a three-way flag. The checks below compare against true or false explicitly, so when
     * it is null, for example when there were no extras, both the toolbar card and the dialog
     * header stay hidden.
     */
    private var receiveCallback: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallet_dialog, container, false).apply {
            // The listener runs each time the dialog is shown and forces the sheet to expanded. If
            // design_bottom_sheet is not found, it returns early and the sheet keeps its default
            // state.
            dialog?.setOnShowListener {
                ((dialog as BottomSheetDialog)
                    .findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener)
                    .let { BottomSheetBehavior.from(it) }
                    .apply { this.state = BottomSheetBehavior.STATE_EXPANDED }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle)
        setupInitData()
    }

    private fun setupInitData() {
        // data is null when the activity intent has no extras. Every field below then stays null
        // and no add-card navigation happens.
        val data by lazy {
            requireActivity().intent.extras?.let {
                WalletDialogArgs.fromBundle(it)
            }
        }

        selectedCardId = data?.SELECTEDCARDID
        creditPayment = data?.CREDITPAYMENT
        listBrands = creditPayment?.toListBrand()
        receiveCallback = data?.RECEIVECALLBACK

        // With ADDCARD set, the dialog skips straight to the add-card dialog on creation,
        // forwarding the callback mode and the accepted-payment info.
        if (data?.ADDCARD == true) {
            findNavController().safeNavigation(
                WalletDialogDirections.actionWalletDialogToAddCardDialog(
                    receiveCallback.orFalse(),
                    creditPayment
                )
            )
        }

        //LIMPEO LA DATA QUE LLEGO A PARTIR DE UN INDENT
        activity?.intent = activity?.intent?.apply {
            // Consumes the launch arguments once. If they stayed in the intent, a re-created
            // WalletDialog would read them again and, for example, reopen the add-card dialog.
            removeExtra("SELECTED_CARD_ID")
            removeExtra("CREDIT_PAYMENT")
            removeExtra("RECEIVE_CALLBACK")
            removeExtra("ADD_CARD")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(
            R.string.label_my_cards,
            onlyBackListener = true,
            backListener = { dismiss() },
        )
        // Observers are attached before the state is cleared and the cards are requested, so the
        // loading and result emissions reach the UI. setupButtons relies on receiveCallback, which
        // onCreate has already set.
        setupViewModel()
        setupButtons()
        setupAdapter()
        walletViewModel.clearBaseState()
        walletViewModel.getPaymentCards()
        setupFragmentListener()
        walletViewModel.sendEventOtherLinx()
    }

    override fun onDeleteCard(card: PaymentCard) {
        DeleteCardDialog.newInstance(card)
            .show(parentFragmentManager, tag)
    }

    override fun onUpdateCard(card: PaymentCard) {
        EditCardNameDialog.newInstance(card.id)
            .show(parentFragmentManager, tag)
    }

    /**
     * A tap only has an effect in callback mode. Otherwise the list is view-only here.
     */
    override fun onCardClicked(card: PaymentCard) {
        if (receiveCallback == true) {
            setFragmentResult(
                this,
                "WalletDialog_Listener",
                bundleOf(
                    "CARD" to card
                )
            )
            dismiss()
        }

    }

    /**
     * Expects the activity's last fragment to be a WalletContainerFragment that hosts this sheet.
     * If the list is empty or the last fragment is another type, the cast throws and the dialog
     * pops the navigation back stack instead.
     */
    override fun dismiss() {
        try {
            val container =
                (activity?.supportFragmentManager?.fragments?.lastOrNull() as WalletContainerFragment)
            container.dismissBottomSheet()
        } catch (e: Exception) {
            findNavController().popBackStack()
        }
    }

    private fun setupViewModel() {
        with(walletViewModel.state) {
            loading.observe(this@WalletDialog, loadingObserver(this@WalletDialog, R.id.loadingView))
            exception.observe(this@WalletDialog, errorObserver(this@WalletDialog))
            message.observe(this@WalletDialog, messageObserver(this@WalletDialog))
            paymentCards.observe(this@WalletDialog, creditCardsObserver())
            changed.observe(this@WalletDialog, changedObserver())
            cardRemoved.observe(this@WalletDialog, cardRemovedObserver())
        }

    }

    /**
     * A null emission is ignored. An empty list swaps the scroll area for the placeholder. A
     * non-empty list shows the cards and recomputes the brand warnings. The adapter gets
     * creditPayment on every emission, so it always reflects the launch data.
     */
    private fun creditCardsObserver(): Observer<List<PaymentCard>?> =
        Observer { creditCards ->
            creditCards ?: return@Observer
            cardsAdapter.creditCards = creditCards
            cardsAdapter.creditPayment = creditPayment
            if (creditCards.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.placeholder_view).isVisible =
                    true
                requireView().findViewById<ScrollView>(R.id.layoutHasCard).isGone = true
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.placeholder_view).isGone =
                    true
                requireView().findViewById<ScrollView>(R.id.layoutHasCard).isVisible = true
                listBrands(creditCards)
            }
        }

    /**
     * Reloads the cards and then resets the flag to false, so a retained true value does not
     * trigger a second reload when the observer re-attaches.
     */
    private fun changedObserver(): Observer<Boolean> =
        Observer { changed ->
            if (changed) {
                walletViewModel.getPaymentCards()
                walletViewModel.state.changed.value = false
            }
        }

    /**
     * Only shows the "card deleted" banner. Any list refresh after deletion has to come from the
     * ViewModel, for example through changed or paymentCards.
     */
    private fun cardRemovedObserver(): Observer<Boolean> =
        Observer { removed ->

            if (removed) {

                requireView().findViewById<Feedback>(R.id.feedbackSuccess)
                    .feedbackTitle = getString(R.string.label_message_card_deleted)

                requireView().findViewById<Feedback>(R.id.feedbackSuccess).isVisible = true
                requireView().findViewById<Feedback>(R.id.feedbackSuccess).animateLabelTopToBottom(
                    requireView().findViewById<Feedback>(R.id.feedbackSuccess)
                )
            }
        }

    /**
     * cardsAdapter is created here on first access, by which point selectedCardId has been set.
     */
    private fun setupAdapter() {
        requireView().findViewById<RecyclerView>(R.id.cardsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.cardsList).adapter = cardsAdapter
    }

    private fun setupButtons() {
        requireView().findViewById<PrimaryButton>(R.id.buttonNewCard).setOnClickListener {
            findNavController().safeNavigation(
                WalletDialogDirections.actionWalletDialogToAddCardDialog(
                    receiveCallback.orFalse(),
                    creditPayment
                )
            )
        }
        // The toolbar card appears only when receiveCallback is exactly false. The dialog header
        // appears only when it is exactly true.
        requireView().findViewById<CardView>(R.id.cardViewToolbar).isVisible = receiveCallback == false
        requireView().findViewById<ConstraintLayout>(R.id.sectionDialogHeader).isVisible = receiveCallback == true
        // Callback mode uses a white background for both the list and the parent layout. Otherwise
        // they use gray_8 and light_gray respectively.
        requireView().findViewById<ScrollView>(R.id.layoutHasCard).setBackgroundColor(ContextCompat.getColor(requireContext(),
            if (receiveCallback == true)
                R.color.white_color
            else
            R.color.gray_8))
        requireView().findViewById<RelativeLayout>(R.id.parentLayout).setBackgroundColor(ContextCompat.getColor(requireContext(),
            if (receiveCallback == true)
                R.color.white_color
            else
                R.color.light_gray

        ))
        requireView().findViewById<ImageView>(R.id.closeBt).setOnClickListener {
            dismiss()
        }
    }

    private fun setupFragmentListener() {

        // The delete dialog only confirms and returns the card. The actual deletion request is
        // made here through the ViewModel.
        setFragmentResultListener(this, "DeleteCardDialog_Listener") { _, bundle ->
            val card = bundle.getSerializable("CARD") as PaymentCard
            walletViewModel.deletePaymentCard(card.id)
        }

        // A missing or null "SUCCESS" card means nothing was added, so the result is ignored. In
        // callback mode, the new card is passed straight back with CARD_ADDED so the caller can
        // tell it apart from a picked card.
        setFragmentResultListener(this, "AddCardDialog_Listener") { _, bundle ->
            val card = bundle.getSerializable("SUCCESS") as PaymentCard?
            card?.let {

                if (receiveCallback == true) {
                    setFragmentResult(
                        this,
                        "WalletDialog_Listener",
                        bundleOf(
                            "CARD_ADDED" to true,
                            "CARD" to it
                        )
                    )
                    dismiss()
                } else {
                    requireView().findViewById<Feedback>(R.id.feedbackSuccess)
                        .feedbackTitle = getString(R.string.feedback_card_added)
                    requireView().findViewById<Feedback>(R.id.feedbackSuccess).isVisible = true
                    requireView().findViewById<Feedback>(R.id.feedbackSuccess)
                        .animateLabelTopToBottom(
                            requireView().findViewById<Feedback>(R.id.feedbackSuccess)
                        )
                }
            }
        }
        // The bundle is not read. Any result from the rename dialog simply triggers a reload of
        // the card list.
        setFragmentResultListener(this, "EditCardNameDialog_Listener") { _, _ ->
            walletViewModel.getPaymentCards()
        }
    }

    /**
     * Flags cards whose brand is outside the accepted list. For example, accepted
     * ["visa","master"] and card brands ["visa","amex"] give ["amex"]. When listBrands is null,
     * contains yields null, the == false comparison is false, and no card is flagged. Duplicate
     * brands stay in the result, one per card.
     */
    private fun listBrands(creditCards: List<PaymentCard>) {
        val listBrandsNotAccept = creditCards
            .filter { card ->
                listBrands?.contains(card.brand) == false
            }.map { it.brand }

        cardsAdapter.listCardsNotAccept = listBrandsNotAccept

        // The accepted-brands label and strip are hidden when there is no brand list or it is
        // empty.
        requireView().findViewById<Label>(R.id.labelFlagsAccept).isVisible = !listBrands.isNullOrEmpty()
        requireView().findViewById<LinearLayout>(R.id.flagsAcceptedContainer).isVisible = !listBrands.isNullOrEmpty()

        requireView().findViewById<RecyclerView>(R.id.flagsAccept).layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.flagsAccept).adapter = cardBrandsAdapter
        // Brands are shown for information only, so selection is switched off before the list is
        // handed over.
        cardBrandsAdapter.isCardBrandSelectable = false
        cardBrandsAdapter.cardBrands = listBrands
    }
}
