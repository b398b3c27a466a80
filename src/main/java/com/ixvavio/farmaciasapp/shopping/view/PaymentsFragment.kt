/*
 * Runs the checkout payment screen. It observes an activity-scoped ShoppingCartViewModel and
 * rebuilds the view from its LiveData, so the user can pay online (saved credit card or PIX) or on
 * delivery or pickup (cash with change, or a terminal card brand). The payment-methods observer
 * decides which of the two tabs exist, restores any earlier choice from shoppingCartInfo and
 * otherwise falls back to setupInitialPaymentMethod. Each choice is written back through
 * setShoppingCartInfo, which replaces all four payment fields at once, and the finish button reads
 * them to validate and navigate. The wallet dialog returns a chosen card through a fragment result
 * listener.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.adapter.CardBrandsAdapter
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.CardSection
import com.ixvavio.farmaciasapp.core.ui.DonateSection
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.InstallmentSelect
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.NoCornersButton
import com.ixvavio.farmaciasapp.core.ui.PaymentOptionCard
import com.ixvavio.farmaciasapp.core.ui.PaymentSection
import com.ixvavio.farmaciasapp.core.ui.ShippingMethodReview
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.core.ui.isDonateActivated
import com.ixvavio.farmaciasapp.core.ui.isKeyboardOpen
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.ui.toAddressWithoutNull
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.ui.validProviders
import com.ixvavio.farmaciasapp.core.useCase.CardProvider
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartPaymentMethods
import com.ixvavio.farmaciasapp.io.model.StoreAddress
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.BACK_TO_SHIPPING
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.FINISH_ORDER
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.PAYMENT_CREDIT
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.PAYMENT_DEBIT
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.PAYMENT_MONEY
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.PAYMENT_OFFLINE
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.PAYMENT_ONLINE
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel
import com.ixvavio.farmaciasapp.wallet.view.WalletContainerFragment
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen for choosing how to pay. It is also the listener for the terminal card-brand list, so
 * tapping a brand in cardBrandsAdapter ends up in onCardBrandSelected.
 */
class PaymentsFragment : Fragment(), CardBrandsAdapter.OnCardBrandSelectedListener {

    /**
     * Taken from the activity in setupViewModel, so the cart, address and payment choices are
     * shared with the other checkout screens of the same activity.
     */
    private lateinit var shoppingCartViewModel: ShoppingCartViewModel
    /**
     * Order total for the current shipping type, filled in by shoppingCartObserver; the change
     * field uses it to reject amounts below what is owed.
     */
    private var totalCart: Double? = null
    /**
     * Built when the fragment is constructed, with this fragment as the selection callback; its
     * brand list is replaced each time the in-shipping card section is shown.
     */
    private val cardBrandsAdapter = CardBrandsAdapter(this)
    /**
     * True while the online tab is active. The tab click handlers check it so that tapping the tab
     * that is already active does nothing, and the donate section is only shown when it is true.
     */
    private var paymentOnlineSelected = true
    /**
     * Recomputed from scratch on every payment-methods update, then used to show or hide the
     * pay-on-delivery or pickup tab.
     */
    private var hasPaymentInShipping = false
    /**
     * Recomputed with the flag above and also used as the default tab: when no earlier choice is
     * restored, the online tab is active only if an online method exists.
     */
    private var hasPaymentOnline = false
    private var logBeginCheckout = true
    /**
     * Tracks whether the after-text watcher is already on the change field. onViewCreated resets
     * it because a recreated view has a new field without a watcher.
     */
    private var changeWatcherAdded = false
    /**
     * Held so that onDestroyView can pass the same instance when it unregisters the layout
     * listener.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The view model and its observers are set up here, once per fragment instance, and not on
     * each view creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain every id that the rest of this class looks up through
        // requireView.
        return inflater.inflate(R.layout.fragment_payments, container, false)
    }

    /**
     * Runs the one-time view wiring (action bar, lists, buttons, result listener, keyboard) before
     * any observer needs those views. The back action only sends an analytics event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared before anything else because a new view needs its own watcher on the change
        // field.
        changeWatcherAdded = false
        setupActionBar(
            R.string.label_title_order_payment,
            showBack = true,
            backListener = {
                shoppingCartViewModel.sendFirebaseEvent(BACK_TO_SHIPPING.key)
            },
        )
        setupCardBrandsList()
        setupButtons()
        setupButtonNext()
        setupFragmentListener()
        setupKeyBoard(view)
        // Reports to the view model that checkout was reached, once per view creation.
        shoppingCartViewModel.sendEventCheckoutLinx()
    }

    /**
     * Asks the view model to reload payment data each time the screen resumes, for example after
     * the wallet or another screen closes. The observers then redraw from the new values.
     */
    override fun onResume() {
        shoppingCartViewModel.initPaymentInfos()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Do nothing
    }

    private fun setupViewModel() {
        // ViewModelProviders.of(requireActivity()) gives the instance scoped to the activity. Each
        // observer is bound to the fragment's own lifecycle and not to the view's, and each one
        // calls requireView, so it depends on the view existing whenever the fragment is started.
        shoppingCartViewModel = ViewModelProviders.of(requireActivity()).get(ShoppingCartViewModel::class.java)
        shoppingCartViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        shoppingCartViewModel.state.exception.observe(this, errorObserver(fragment = this))
        shoppingCartViewModel.state.shoppingCart.observe(this, shoppingCartObserver())
        shoppingCartViewModel.state.deliveryAddress.observe(this, deliveryAddressObserver())
        shoppingCartViewModel.state.shoppingCartPaymentMethods.observe(this, paymentMethodsObserver())
        shoppingCartViewModel.state.shoppingCartInfo.observe(this, shoppingCartInfoObserver())
        shoppingCartViewModel.state.couponApplied.observe(this, couponAppliedObserver())
    }

    /**
     * Hands the current payment choice to the summary section so it can redraw totals; a null
     * value is passed through unchanged.
     */
    private fun shoppingCartInfoObserver() = Observer<ShoppingCartInfo?> { shoppingCartInfo ->
        requireView().findViewById<PaymentSection>(R.id.paymentSection).shoppingCartInfo = shoppingCartInfo
    }

    /**
     * Main rendering step, run for each new set of payment methods. It decides which tabs are
     * visible, attaches the tab click handlers, labels the in-shipping tab for pickup or delivery,
     * and then restores the first earlier choice it finds in shoppingCartInfo in this order: PIX,
     * saved card, cash change, terminal method. If none is found it falls back to the default
     * selection.
     */
    private fun paymentMethodsObserver() = Observer<ShoppingCartPaymentMethods?> { paymentMethods ->
        paymentMethods ?: return@Observer
        hasPaymentInShipping = false
        hasPaymentOnline = false

        paymentMethods.methods.forEach { method ->
            when {
                // Because `when` stops at the first matching branch, a method such as
                // "TERMINAL_CREDIT" counts only as in-shipping and never sets hasPaymentOnline. A
                // plain "CREDIT" or "PIX" makes the online tab available.
                method.contains("TERMINAL") || method == "MONEY" -> hasPaymentInShipping = true
                method.contains("CREDIT") || method == "PIX" -> hasPaymentOnline = true
            }
        }

        requireView().findViewById<NoCornersButton>(R.id.paymentInShipping).isVisible = hasPaymentInShipping
        requireView().findViewById<NoCornersButton>(R.id.paymentOnline).isVisible = hasPaymentOnline

        // The click handlers are attached again on every update. Each one checks
        // paymentOnlineSelected, so a tap on the tab that is already active does nothing.
        requireView().findViewById<NoCornersButton>(R.id.paymentInShipping).setOnClickListener {
            paymentInShippingClicked(it)
        }

        requireView().findViewById<NoCornersButton>(R.id.paymentOnline).setOnClickListener {
            paymentOnlineClicked(it)
        }

        val shoppingCartInfo = shoppingCartViewModel.state.shoppingCartInfo.value

        // A non-empty authorized pickup person means the order is picked up, so the same tab is
        // relabelled from shipping to pickup.
        if (!shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty()) {
            requireView().findViewById<NoCornersButton>(R.id.paymentInShipping).text =
                requireContext().getString(R.string.label_payment_in_pickup)
        } else {
            requireView().findViewById<NoCornersButton>(R.id.paymentInShipping).text =
                requireContext().getString(R.string.label_payment_in_shipping)
        }

        when {
            shoppingCartViewModel.state.shoppingCartInfo.value?.paymentMethod == "PIX" -> {
                visibilityPIXComponentsPaymentOnline()
            }
            // A card was chosen earlier. The online tab is opened and the card is looked up again
            // among the user's cards, so that a card deleted in the meantime falls into the else
            // branch.
            shoppingCartViewModel.state.shoppingCartInfo.value?.selectedCardId != null -> {
                animate(requireView().findViewById(R.id.paymentOnline))
                setupPaymentsOnline()
                val cardSelected =
                    shoppingCartViewModel.state.userPaymentCards.value?.find { card ->
                        card.id == shoppingCartViewModel.state.shoppingCartInfo.value?.selectedCardId
                    }

                if (cardSelected != null) {
                    // The card can still be shown when it is not accepted; validCard only marks it
                    // as not accepted.
                    val validCard = isCardValid(cardSelected)
                    visibilityCardComponentsPaymentOnline(
                        cardSelected,
                        cardSelected.cardName,
                        validCard
                    )

                    // Installment options come from the first credit provider whose key contains
                    // the card's brand string. The previously stored installment count is then
                    // selected again from those options, and it stays unselected if no option has
                    // that count.
                    val cardName = cardSelected.brand
                    requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).installments = paymentMethods.options.credit?.validProviders()
                            ?.find { it.first.contains(cardName) }
                            ?.second

                    requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment)
                        .selectedInstallment = requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).installments?.find { installmentOption ->
                            val installments =
                                installmentOption.installments == shoppingCartViewModel.state.shoppingCartInfo.value?.installments
                            return@find installments
                        }
                } else {
                    // The stored card is gone. The card, method and installments are cleared here
                    // while the other fields of shoppingCartInfo are kept, and then the default
                    // selection is applied.
                    shoppingCartViewModel.setShoppingCartInfo(
                        shoppingCartViewModel.state.shoppingCartInfo.value?.copy(
                            selectedCardId = null,
                            paymentMethod = null,
                            installments = null
                        )
                    )
                    paymentOnlineSelected = hasPaymentOnline
                    setupInitialPaymentMethod()
                }
            }
            // A stored change value means cash was chosen earlier. The in-shipping tab is reopened
            // with the cash option selected and its section shown.
            shoppingCartViewModel.state.shoppingCartInfo.value?.changeValue != null -> {
                animate(requireView().findViewById(R.id.paymentInShipping))
                setupPaymentsInShipping()
                selectedPaymentOptionCards(true)
                hidePaymentSections()
                requireView().findViewById<ConstraintLayout>(R.id.moneySection).isVisible = true
                setupChangeEditText()
                setupChangeTextBody()
            }
            // Any other stored method is taken to be a terminal card brand. It counts as credit if
            // its name contains "CREDIT", otherwise as debit, and it is selected again in the
            // brand list.
            shoppingCartViewModel.state.shoppingCartInfo.value?.paymentMethod != null -> {
                animate(requireView().findViewById(R.id.paymentInShipping))
                setupPaymentsInShipping()
                val isCreditCard =
                    shoppingCartViewModel.state.shoppingCartInfo.value?.paymentMethod?.contains("CREDIT")
                        ?: false
                selectedPaymentOptionCards(creditCardSelected = isCreditCard, debitCardSelected = !isCreditCard)
                visibilityCardComponentsPaymentInShipping(
                    shoppingCartViewModel.state.shoppingCartInfo.value?.paymentMethod ?: "",
                    isCreditCard
                )
            }
            else -> {
                // Nothing to restore. The online tab is the default only if an online method
                // exists.
                paymentOnlineSelected = hasPaymentOnline
                setupInitialPaymentMethod()
            }
        }
    }

    /**
     * Only acts when switching from the online tab. It logs the event, slides the indicator, shows
     * the in-shipping options and applies the default selection, which on this tab means the
     * terminal brand list.
     */
    private fun paymentInShippingClicked(it: View) {
        if (paymentOnlineSelected) {
            shoppingCartViewModel.sendFirebaseEvent(PAYMENT_OFFLINE.key)
            animate(it)
            setupPaymentsInShipping()
            setupInitialPaymentMethod()
        }
    }

    /**
     * The mirror of the method above: only acts when switching from the in-shipping tab.
     */
    private fun paymentOnlineClicked(it: View) {
        if (!paymentOnlineSelected) {
            shoppingCartViewModel.sendFirebaseEvent(PAYMENT_ONLINE.key)
            animate(it)
            setupPaymentsOnline()
            setupInitialPaymentMethod()
        }
    }

    /**
     * A card is accepted when its brand contains the last underscore-separated part of any valid
     * credit provider key. For example, a key "CREDIT_VISA" gives "VISA", which a brand "VISA"
     * contains. The result is false when methods, options or the card are missing.
     */
    private fun isCardValid(cardSelected: PaymentCard?) =
        shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.options?.credit?.validProviders()
            ?.any { cardSelected?.brand?.contains(it.first.split("_").last()) == true }
            ?: false

    /**
     * Chooses a default selection for the active tab. Online: PIX when credit is not offered, else
     * the oldest saved card (smallest createdAt) with one installment, else the empty add-card
     * state. In shipping: the terminal brand list, as credit when terminal credit brands exist,
     * otherwise as debit.
     */
    private fun setupInitialPaymentMethod() {
        val initialCard =
            shoppingCartViewModel.state.userPaymentCards.value?.minByOrNull { cart ->
                cart.createdAt
            }

        // The last provider matching the initial card supplies both the method key stored for the
        // order and the installment options.
        val validCardsFromInitialCard = shoppingCartViewModel
            .state.shoppingCartPaymentMethods.value?.options?.credit?.validProviders()
            ?.lastOrNull {
                initialCard?.brand?.contains(it.first.split("_").last()) == true
            }

        val isValid =
            shoppingCartViewModel
                .state
                .shoppingCartPaymentMethods
                .value?.options?.credit
                ?.validProviders()
                ?.any { initialCard?.brand?.contains(it.first.split("_").last()) == true }
                ?: false

        if (paymentOnlineSelected) {
            // The comparison with false is only true when the methods list exists and lacks
            // "CREDIT". A null list falls through to the saved-card branch.
            if (shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.methods?.contains("CREDIT") == false) {
                visibilityPIXComponentsPaymentOnline()
                setShoppingCartInfo(paymentMethod = "PIX")
            } else if (!shoppingCartViewModel.state.userPaymentCards.value.isNullOrEmpty() && initialCard != null) {
                visibilityCardComponentsPaymentOnline(
                    initialCard,
                    initialCard.cardName, isValid
                )
                requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).isVisible = isValid
                requireView().findViewById<Label>(R.id.labelAddCard).isVisible = true

                requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).installments = validCardsFromInitialCard?.second

                // Passing installments = 1 stores single payment; the matching option is selected
                // below so that the picker agrees with the stored value.
                setShoppingCartInfo(
                    selectedCardId = initialCard.id,
                    paymentMethod = validCardsFromInitialCard?.first,
                    installments = 1
                )
                requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment)
                    .selectedInstallment = requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).installments?.find {
                        it.installments == 1
                    }
            } else {
                // This call is repeated inside emptyStateCard, so it has no effect of its own
                // here.
                visibilityCardComponentsPaymentOnline(null, null)
                emptyStateCard()
            }
        } else {
            setupPaymentsInShipping()
            animate(requireView().findViewById(R.id.paymentInShipping))
            visibilityCardComponentsPaymentInShipping(
                cardBrand = "",
                credit = !shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.options?.terminalCredit.isNullOrEmpty()
            )
        }
    }

    /**
     * Shows the card section as an empty placeholder. This must run after
     * visibilityCardComponentsPaymentOnline, which resets the minimum sizes to 0 and clears
     * showEmptyState.
     */
    private fun emptyStateCard() {
        visibilityCardComponentsPaymentOnline(null, null)
        requireView().findViewById<CardSection>(R.id.creditCartSelection).setMinHeight(300)
        requireView().findViewById<CardSection>(R.id.creditCartSelection).setMinWidth(100)
        // The separate add-card label is hidden because tapping the empty card section itself
        // opens the wallet in add mode.
        requireView().findViewById<Label>(R.id.labelAddCard).isVisible = false
        requireView().findViewById<CardSection>(R.id.creditCartSelection).showEmptyState = {
            openWallet(true)
        }
        requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).isVisible = false
    }

    /**
     * Switches the tab state and colours to in-shipping, hides every option, and shows only the
     * options offered: cash for exactly "MONEY", and credit or debit for any method whose name
     * contains those words. The donate section is reset last, and here it ends up hidden.
     */
    private fun setupPaymentsInShipping() {
        paymentOnlineSelected = false
        requireView().findViewById<NoCornersButton>(R.id.paymentOnline).setTextColor(resources.getColor(R.color.label_color))
        requireView().findViewById<NoCornersButton>(R.id.paymentInShipping).setTextColor(resources.getColor(R.color.green_2))
        hidePaymentComponents()
        shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.methods?.forEach { method ->
            if (method == "MONEY") {
                requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCoin).visibility =
                    View.VISIBLE
            }
            if (method.contains("CREDIT")) {
                requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCreditCard).visibility =
                    View.VISIBLE
            }
            if (method.contains("DEBIT")) {
                requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardDebitCard).visibility =
                    View.VISIBLE
            }
        }
        setupDonateSection()
    }

    /**
     * Online counterpart of the method above. Here the credit and PIX options need exact method
     * names, so terminal methods never show them. The donate section is reset and may be shown
     * because the online tab is now active.
     */
    private fun setupPaymentsOnline() {
        paymentOnlineSelected = true
        requireView().findViewById<NoCornersButton>(R.id.paymentOnline).setTextColor(resources.getColor(R.color.green_2))
        requireView().findViewById<NoCornersButton>(R.id.paymentInShipping).setTextColor(
            resources.getColor(
                R.color.label_color
            )
        )
        hidePaymentComponents()
        shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.methods?.forEach { method ->
            if (method == "CREDIT") {
                requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCreditCard).visibility =
                    View.VISIBLE
            }
            if (method == "PIX") {
                requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardPix).visibility =
                    View.VISIBLE
            }
        }
        setupDonateSection()
    }

    /**
     * For pickup orders the pharmacy address is shown and the delivery address is ignored. For
     * delivery, a null address leaves the shipping section unchanged.
     */
    private fun deliveryAddressObserver() = Observer<Address?> { deliveryAddress ->
        if (shoppingCartViewModel.state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
            deliveryAddress?.let {
                onDeliveryAddress(it)
            }
        } else {
            onPickupAddress()
        }
    }

    /**
     * Event content is consumed once, so the success banner is not shown again when the observer
     * is attached again or the same value is delivered again.
     */
    private fun couponAppliedObserver() = Observer<Event<Boolean>> { event ->
        event?.getContentIfNotHandled()?.let { couponApplied ->
            requireView().findViewById<Feedback>(R.id.feedbackSuccessMessage).isVisible = true
            requireView().findViewById<Feedback>(R.id.feedbackSuccessMessage).feedbackDescription = (
                if (couponApplied) {
                    getString(R.string.label_coupon_applied_description)
                } else {
                    getString(R.string.label_coupon_removed_description)
                })
        }
    }

    /**
     * Runs when the cart changes. It logs the start of checkout, asks for the delivery address,
     * feeds the summary, and chooses between a banner for several pharmacies or the single
     * pharmacy's logo and name. It then picks the total that matches the shipping type.
     */
    private fun shoppingCartObserver() = Observer<ShoppingCart?> { shoppingCart ->
        shoppingCart?.let { cart ->
            shoppingCartViewModel.logBeginCheckout()
            logBeginCheckout = false

            val hasMultiplePharmacies = cart.carts.size > 1
            shoppingCartViewModel.getDeliveryAddress()
            requireView().findViewById<PaymentSection>(R.id.paymentSection).shoppingCart = cart
            requireView().findViewById<Feedback>(R.id.cardAttention).isVisible =
                hasMultiplePharmacies
            requireView().findViewById<ImageView>(R.id.imageShoppingCartPharmacyLogo).isVisible =
                !hasMultiplePharmacies
            requireView().findViewById<Label>(R.id.labelShoppingCartPharmacyName).isVisible =
                !hasMultiplePharmacies
            if (!hasMultiplePharmacies) {
                // The logo URL is built from a string resource with the first pharmacy's id and
                // loaded into the image with rounded corners of radius 60.
                Picasso.get()
                    .load(getContext()?.getString(R.string.image_url_pharmacy_small, cart.carts.firstOrNull()?.pharmacy?.id?.toString()))
                    .transform(RoundedCornersTransformation(60, 0))
                    .into(requireView().findViewById<ImageView>(R.id.imageShoppingCartPharmacyLogo))
                requireView().findViewById<Label>(R.id.labelShoppingCartPharmacyName).text =
                    cart.carts.firstOrNull()?.pharmacy?.name
            }
            // Pickup is chosen when an authorized person is set, otherwise delivery. If no total
            // has the matching shipping type, totalCart becomes null, and the change checks then
            // treat it as 0.
            totalCart = if (shoppingCartViewModel.state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
                cart.allTotals.firstOrNull { it.shippingType == "DELIVERY" }?.total
            } else {
                cart.allTotals.firstOrNull { it.shippingType == "PICKUP" }?.total
            }
        }
    }

    /**
     * The brand list scrolls horizontally and is not reversed.
     */
    private fun setupCardBrandsList() {
        requireView().findViewById<RecyclerView>(R.id.cardBrandsList).layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.cardBrandsList).adapter = cardBrandsAdapter
    }

    /**
     * Wires the payment option cards, the installment picker and the two ways to open the wallet.
     */
    private fun setupButtons() {
        setupPaymentOptionCards()
        // Unlike setShoppingCartInfo, this copy changes only installments and keeps the selected
        // card and method.
        requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).onInstallmentSelected = { installment ->
            val shoppingCartInfo = shoppingCartViewModel.state.shoppingCartInfo.value?.copy(
                installments = installment
            )
            shoppingCartViewModel.setShoppingCartInfo(shoppingCartInfo)
        }
        requireView().findViewById<CardSection>(R.id.creditCartSelection).setOnClickListener {
            // With no card shown, tapping the card section opens the wallet in add mode; otherwise
            // it opens the wallet in select mode.
            openWallet(requireView().findViewById<CardSection>(R.id.creditCartSelection).paymentCard == null)
        }
        requireView().findViewById<Label>(R.id.labelAddCard).setOnClickListener {
            openWallet(true)
        }
    }

    /**
     * Opens the wallet as a dialog on the activity's fragment manager, passing the current card id
     * and the credit options. The chosen card comes back through the "WalletDialog_Listener"
     * result handled in setupFragmentListener.
     */
    private fun openWallet(isAddCard: Boolean) {
        WalletContainerFragment.newInstance(
            shoppingCartViewModel.state.shoppingCartInfo.value?.selectedCardId,
            shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.options?.credit,
            true,
            isAddCard
        ).also { dialog ->
            activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
        }
    }

    /**
     * Clears any chosen donation on each tab change and shows the section only when donation is
     * enabled and the online tab is active. A chosen donation value is passed to the summary so it
     * is added to the displayed price.
     */
    private fun setupDonateSection() {
        requireView().findViewById<DonateSection>(R.id.donateSection).setDonateValueSelected(null)
        requireView().findViewById<DonateSection>(R.id.donateSection).isVisible =
            isDonateActivated() && paymentOnlineSelected
        requireView().findViewById<DonateSection>(R.id.donateSection).donateValueSelectedListener = { donateValueSealed ->
            requireView().findViewById<PaymentSection>(R.id.paymentSection).donatePrice = donateValueSealed?.value
        }
    }

    /**
     * Handles the wallet dialog's result. It expects a PaymentCard under "CARD", and the cast
     * fails if one is not there. It shows a success banner when a card was newly added, shows that
     * card, loads the installments of the matching provider, and stores the card with one
     * installment.
     */
    private fun setupFragmentListener() {
        setFragmentResultListener("WalletDialog_Listener") { _, bundle ->
            if (bundle.getBoolean("CARD_ADDED")) {
                requireView().findViewById<Feedback>(R.id.feedbackSuccess).isVisible =
                    true
                requireView().findViewById<Feedback>(R.id.feedbackSuccess).animateLabelTopToBottom(
                    requireView().findViewById(R.id.feedbackSuccess)
                )
            }
            // Here the first matching provider is used (find), while setupInitialPaymentMethod
            // uses the last one (lastOrNull); the two differ only when several providers match one
            // brand.
            val cardSelected = bundle.getSerializable("CARD") as PaymentCard
            val initialValidCard =
                shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.options?.credit?.validProviders()?.find {
                    cardSelected.brand.contains(it.first.split("_").last())
                }
            visibilityCardComponentsPaymentOnline(cardSelected, cardSelected.cardName)
            requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment)
                .installments = initialValidCard?.second
            requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).isVisible =
                true
            setShoppingCartInfo(selectedCardId = cardSelected.id, paymentMethod = initialValidCard?.first, installments = 1)
            requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment)
                .selectedInstallment = requireView().findViewById<InstallmentSelect>(R.id.paymentInstallment).installments?.find { it.installments == 1 }
        }
    }

    /**
     * Hides all four option cards and their sections. Callers then show the ones that apply.
     */
    private fun hidePaymentComponents() {
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCreditCard).visibility =
            View.GONE
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardDebitCard).apply {
            visibility = View.GONE
        }
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardPix).visibility =
            View.GONE
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCoin).visibility =
            View.GONE
        hidePaymentSections()
    }

    /**
     * Hides only the detail sections (cash, saved card, brand list) and leaves the option cards
     * visible.
     */
    private fun hidePaymentSections() {
        requireView().findViewById<ConstraintLayout>(R.id.moneySection).isVisible = false
        requireView().findViewById<ConstraintLayout>(R.id.cardSection).isVisible = false
        requireView().findViewById<ConstraintLayout>(R.id.cardBrandsSection).isVisible =
            false
    }

    /**
     * Moves the indicator bar under the tapped tab. When the other tab is visible, the bar slides
     * over 300 ms; for example, with width 200 at half time it sits at 100, going 0 to 200 toward
     * in-shipping and 200 to 0 toward online. When the other tab is hidden, the fixed bar simply
     * turns green and nothing moves.
     */
    private fun animate(targetView: View) {
        requireView().findViewById<View>(R.id.fixedBar).setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.gray)
        )
        // Decides which tab is the other one: in-shipping when the target is not in-shipping,
        // online otherwise.
        val isOutSenderAnimation = targetView != requireView().findViewById<NoCornersButton>(R.id.paymentInShipping)
        val cardView = requireView().findViewById<NoCornersButton>(
            if (isOutSenderAnimation) {
                R.id.paymentInShipping
            } else {
                R.id.paymentOnline
            }
        )

        cardView.isVisible.also { visible ->
            if (visible) {
                val width = requireView().findViewById<View>(R.id.movingBar).width
                // translationX is set on each animation frame. A target that is neither tab
                // returns before any translation is applied.
                val an: Animation = object : Animation() {
                    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                        super.applyTransformation(interpolatedTime, t)
                        val tx = when (targetView) {
                            requireView().findViewById<NoCornersButton>(R.id.paymentInShipping) -> {
                                (width * interpolatedTime).toInt()
                            }
                            requireView().findViewById<NoCornersButton>(R.id.paymentOnline) -> {
                                width - (width * interpolatedTime).toInt()
                            }
                            else -> {
                                return
                            }
                        }
                        requireView().findViewById<View>(R.id.movingBar).translationX = tx.toFloat()
                    }
                }
                an.duration = 300
                // The animation runs on the target view, but only its frame callback matters,
                // because it moves movingBar instead.
                targetView.startAnimation(an)
            } else {
                requireView().findViewById<View>(R.id.fixedBar).setBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.green_2)
                )
            }
        }
    }

    /**
     * Each option card marks itself as the only selected option and closes the other sections.
     * Cash opens the change field, online credit goes back to the default card, PIX stores "PIX"
     * directly, and debit shows the terminal debit brands.
     */
    private fun setupPaymentOptionCards() {
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCoin).setOnClickListener {
            shoppingCartViewModel.sendFirebaseEvent(PAYMENT_MONEY.key)
            selectedPaymentOptionCards(coinSelected = true)
            hidePaymentSections()
            requireView().findViewById<ConstraintLayout>(R.id.moneySection).isVisible = true
            setupChangeEditText()
            setupChangeTextBody()
        }
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCreditCard).setOnClickListener {
            shoppingCartViewModel.sendFirebaseEvent(PAYMENT_CREDIT.key)
            selectedPaymentOptionCards(creditCardSelected = true)
            hidePaymentSections()
            setupInitialPaymentMethod()
        }
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardPix).setOnClickListener {
            setShoppingCartInfo(paymentMethod = "PIX")
            selectedPaymentOptionCards(pixSelected = true)
            requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardPix).isPix = true
            hidePaymentSections()
        }
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardDebitCard).setOnClickListener {
            shoppingCartViewModel.sendFirebaseEvent(PAYMENT_DEBIT.key)
            selectedPaymentOptionCards(debitCardSelected = true)
            hidePaymentSections()
            visibilityCardComponentsPaymentInShipping(cardBrand = "", credit = false)
        }
    }

    /**
     * Builds the change prompt from the first pharmacy's name and totalCart formatted as currency.
     * It does nothing until a cart has been loaded.
     */
    private fun setupChangeTextBody() {
        shoppingCartViewModel.state.shoppingCart.value?.let {
            requireView().findViewById<Label>(R.id.labelChangeMessage).text = getString(
                R.string.label_phamacy_change,
                it.carts.firstOrNull()?.pharmacy?.name ?: "",
                totalCart?.toCurrency()
            ).toSpanned()
        }
    }

    /**
     * Prepares the cash change field. Each edit is read back as a cents amount and stored as MONEY
     * with that change value. Focus fills an empty field with "0,00", Enter or Done hides the
     * keyboard, and a stored non-zero change value is written back into the field.
     */
    private fun setupChangeEditText() {
        requireView().findViewById<EditText>(R.id.editChange).setErrorIconDrawable(null)
        // The watcher is added once per view, though this runs on every payment methods update.
        if (!changeWatcherAdded) requireView().findViewById<EditText>(R.id.editChange).addAfterTextChanged { text ->
            requireView().findViewById<EditText>(R.id.editChange).setError(null)
            // The digits typed are treated as cents. For example, "12,345" loses its separators to
            // become "12345", divided by 100 gives 123.45, and the field is rewritten as "123,45".
            // A zero amount formatted as currency is skipped.
            if (text.isNotEmpty() && text != "R$ 0,00") {
                val cleanString: String =
                    text.toString().replace("[R$ ,.]".toRegex(), "")
                val parsed = cleanString.toDouble()
                val formattedCents = String.format("%.2f", parsed / 100)
                val formatted: String = formattedCents.replace(".", ",")
                requireView().findViewById<EditText>(R.id.editChange).setText(formatted, false)
                (parsed / 100).apply {
                    setShoppingCartInfo(paymentMethod = "MONEY", changeValue = this)
                    // A positive amount below the order total is flagged but still stored. For
                    // example, 30.00 against a total of 50.00 shows the error. Zero is not
                    // flagged.
                    if (this > 0.0 && this < totalCart.orZero()) {
                        requireView().findViewById<EditText>(R.id.editChange).setError(getString(R.string.error_change_wrong))
                    }
                }
            }
        }
        changeWatcherAdded = true
        requireView().findViewById<EditText>(R.id.editChange).getInnerEditText().setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && requireView().findViewById<EditText>(R.id.editChange).getText().isEmpty()) {
                requireView().findViewById<EditText>(R.id.editChange).setText("0,00", false)
            }
        }
        // Returning false lets the field continue its default handling for the action after the
        // keyboard is hidden. A null event skips the check even for the Done action.
        requireView().findViewById<EditText>(R.id.editChange).getInnerEditText().setOnEditorActionListener { _, actionId, event ->
            if (event != null && (event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)) {
                hideKeyboard()
            }
            false
        }
        if (shoppingCartViewModel.state.shoppingCartInfo.value?.changeValue != null && shoppingCartViewModel.state.shoppingCartInfo.value?.changeValue != 0.00) {
            requireView().findViewById<EditText>(R.id.editChange).setText(shoppingCartViewModel.state.shoppingCartInfo.value?.changeValue?.let { String.format("%.2f", it).replace(".", ",") })
        } else {
            // Starting cash without a stored amount records MONEY with 0.00, which also clears any
            // stored card and installments.
            setShoppingCartInfo(paymentMethod = "MONEY", changeValue = 0.00)
        }
    }

    /**
     * Each flag defaults to false, so naming one option selects it and deselects the other three.
     */
    private fun selectedPaymentOptionCards(
        coinSelected: Boolean = false,
        creditCardSelected: Boolean = false,
        debitCardSelected: Boolean = false,
        pixSelected: Boolean = false
    ) {
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCoin).cardSelected = coinSelected
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardCreditCard).cardSelected = creditCardSelected
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardDebitCard).cardSelected = debitCardSelected
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardPix).cardSelected = pixSelected
    }

    /**
     * Switches to the online tab with credit selected and shows the card section for the given
     * card, or for none. Resetting the minimum sizes and showEmptyState undoes the empty
     * placeholder from emptyStateCard. The provider image comes from the first CardProvider whose
     * value the brand contains.
     */
    private fun visibilityCardComponentsPaymentOnline(
        paymentCardSelected: PaymentCard?,
        cardNameFavorite: String?,
        isValid: Boolean = true
    ) {
        setupPaymentsOnline()
        selectedPaymentOptionCards(creditCardSelected = true)
        hidePaymentSections()
        requireView().findViewById<ConstraintLayout>(R.id.cardSection).isVisible = true
        requireView().findViewById<CardSection>(R.id.creditCartSelection).setMinHeight(0)
        requireView().findViewById<CardSection>(R.id.creditCartSelection).setMinWidth(0)

        paymentCardSelected?.let { card ->
            CardProvider.values().firstOrNull { provider ->
                card.brand?.contains(provider.provider) == true
            }?.let { provider ->
                requireView().findViewById<CardSection>(R.id.creditCartSelection).imageProvider = provider
            }
        }

        requireView().findViewById<CardSection>(R.id.creditCartSelection).paymentCard = paymentCardSelected
        requireView().findViewById<CardSection>(R.id.creditCartSelection).cardNameFavorite = cardNameFavorite
        requireView().findViewById<CardSection>(R.id.creditCartSelection).isCardAccepted = isValid
        requireView().findViewById<CardSection>(R.id.creditCartSelection).showEmptyState = null
        // The tooltip is posted 100 ms later, and only if the view still exists then, so a screen
        // already torn down is left alone.
        Handler(Looper.getMainLooper()).postDelayed({ if (view != null) showTooltipCard() }, 100)
    }

    private fun visibilityPIXComponentsPaymentOnline() {
        hidePaymentComponents()
        setupPaymentsOnline()
        requireView().findViewById<PaymentOptionCard>(R.id.paymentOptionCardPix).isPix = true
        selectedPaymentOptionCards(pixSelected = true)
    }

    /**
     * Shows the terminal brand list for credit or debit and highlights cardBrand if it is in the
     * list. The empty call to setShoppingCartInfo clears all four payment fields, so no method is
     * stored until a brand is tapped in onCardBrandSelected.
     */
    private fun visibilityCardComponentsPaymentInShipping(cardBrand: String, credit: Boolean = true) {
        selectedPaymentOptionCards(creditCardSelected = credit, debitCardSelected = !credit)
        requireView().findViewById<ConstraintLayout>(R.id.cardBrandsSection).isVisible = true
        setShoppingCartInfo()
        val cardBrandsList = if (credit) {
            shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.options?.terminalCredit
        } else {
            shoppingCartViewModel.state.shoppingCartPaymentMethods.value?.options?.terminalDebit
        }
        cardBrandsAdapter.cardBrands = cardBrandsList
        cardBrandsAdapter.cardBrandSelected = cardBrand
    }

    /**
     * Finishing requires a stored payment method, otherwise an error is shown. When a non-zero
     * change value is stored, the field text is parsed again and compared with totalCart (null
     * counts as 0). A change below the total blocks checkout; every other case navigates on.
     */
    private fun setupButtonNext() {
        requireView().findViewById<LinearLayout>(R.id.buttonFinishOrder).setOnClickListener {
            shoppingCartViewModel.sendFirebaseEvent(FINISH_ORDER.key)
            if (shoppingCartViewModel.state.shoppingCartInfo.value?.paymentMethod != null) {
                if (shoppingCartViewModel.state.shoppingCartInfo.value?.changeValue != null && shoppingCartViewModel.state.shoppingCartInfo.value?.changeValue != 0.00) {
                    requireView().findViewById<EditText>(R.id.editChange).getText().toString()
                        .replace("R$ ", "").replace(",", ".").toDouble().let {
                            if (it < (totalCart ?: 0.00)) {
                                requireView().findViewById<EditText>(R.id.editChange).setError(getString(R.string.error_change_wrong))
                            } else {
                                proceedCheckout()
                            }
                        }
                } else {
                    proceedCheckout()
                }
            } else {
                showErrorMessage(getString(R.string.error_select_payment_method))
            }
        }
    }

    /**
     * On each global layout pass with the keyboard open, a coroutine is started to bring the
     * change field into view.
     */
    private fun setupKeyBoard(view: View) {
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (isKeyboardOpen()) {
                CoroutineScope(Dispatchers.IO).launch {
                    setupKeyBoardLayout()
                }
            }
        }
        view.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
    }

    override fun onDestroyView() {
        // The view may already be out of the window here; the listener sits on the window's observer.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        // The listener is unregistered before the superclass tears down the view.
        super.onDestroyView()
    }

    // Keeps the change field on screen while the keyboard is open
    private suspend fun setupKeyBoardLayout() {
        // The view is read and the scroll is requested on the main thread. If the view is already
        // gone, nothing happens.
        withContext(Dispatchers.Main) {
            view?.findViewById<EditText>(R.id.editChange)?.let { editChange ->
                val rect = Rect()
                editChange.getDrawingRect(rect)
                editChange.requestRectangleOnScreen(rect)
            }
        }
    }

    private fun proceedCheckout() {
        // The chosen donation value goes to the next screen as a string, or as null when none is
        // chosen.
        findNavController().safeNavigation(
            PaymentsFragmentDirections.actionPaymentsFragmentToProceedFragment(
                donateSection?.getDonateValueSelected()?.value?.toString()
            )
        )
    }

    /**
     * Looked up again on each read, so it always refers to the current view.
     */
    private val donateSection get() = requireView().findViewById<DonateSection>(R.id.donateSection)

    /**
     * Fills the shipping review for delivery. The detail line shows the complement when it is not
     * blank, then the postal code, then an empty string.
     */
    private fun onDeliveryAddress(deliveryAddress: Address) {
        requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).isDelivery = true
        requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).homeTitle = deliveryAddress.title ?: ""
        requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).addressTitle = getContext()?.getString(
            R.string.label_full_address,
            deliveryAddress.street,
            deliveryAddress.number,
            deliveryAddress.neighborhood,
            deliveryAddress.city,
            deliveryAddress.state
        ).toAddressWithoutNull()
        // A blank complement, such as "  ", is skipped in favour of the postal code.
        requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).detailTitle = deliveryAddress.complement
                ?.takeIf {
                    !it.isBlank()
                } ?: deliveryAddress.postalCode ?: ""
    }

    /**
     * Fills the shipping review with the first pharmacy's address and the authorized person's
     * name, and makes the address open in a maps app. It does nothing until a cart with a pharmacy
     * is loaded.
     */
    private fun onPickupAddress() {
        shoppingCartViewModel.state.shoppingCart.value?.carts?.firstOrNull()?.pharmacy?.let { pharmacy ->
            requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).isDelivery = false
            requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).homeTitle = pharmacy.name
            requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).authorizedPersonFullName = shoppingCartViewModel
                .state.shoppingCartInfo.value?.pickupAuthorizedPerson ?: ""
            val pickupAddress = pharmacy.address
            requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).addressTitle = getContext()?.getString(
                R.string.label_full_address,
                pickupAddress?.address,
                pickupAddress?.number,
                pickupAddress?.neighborhood,
                pickupAddress?.cityName,
                pickupAddress?.code
            ).toAddressWithoutNull()
            requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).detailTitle = pickupAddress?.complement ?: ""
            requireView().findViewById<ShippingMethodReview>(R.id.shippingSection).onPickupAddressClicked = {
                openPickupMap(pickupAddress)
            }
        }
    }

    // Shows the pickup store address in a maps app
    private fun openPickupMap(pickupAddress: StoreAddress?) {
        // Null parts are dropped before joining, so a missing number gives "street, city" with no
        // empty gap.
        val query = listOfNotNull(
            pickupAddress?.address,
            pickupAddress?.number,
            pickupAddress?.cityName
        ).joinToString(", ")
        // A geo URI with 0,0 and a q parameter asks a maps app to search for the encoded address
        // text.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))))
    }

    /**
     * Writes a new payment choice into the shared state. Any parameter left out is stored as null,
     * so each call replaces all four fields; for example, choosing PIX clears a stored card,
     * installments and change. If the current info is null, null is stored.
     */
    private fun setShoppingCartInfo(
        selectedCardId: String? = null,
        paymentMethod: String? = null,
        installments: Int? = null,
        changeValue: Double? = null
    ) {
        shoppingCartViewModel
            .setShoppingCartInfo(
                shoppingCartViewModel
                    .state
                    .shoppingCartInfo
                    .value
                    ?.copy(
                        selectedCardId = selectedCardId,
                        paymentMethod = paymentMethod,
                        installments = installments,
                        changeValue = changeValue
                    )
            )
    }

    /**
     * Scrolls the list to the tapped brand and stores it as the payment method, which also clears
     * the card, installments and change.
     */
    override fun onCardBrandSelected(cardBrand: String, itemPosition: Int) {
        requireView().findViewById<RecyclerView>(R.id.cardBrandsList).scrollToPosition(itemPosition)
        setShoppingCartInfo(paymentMethod = cardBrand)
    }

    /**
     * Shows the card tooltip only when ifTooltipNeeded allows it for the "tooltipPaymentsCard"
     * key.
     */
    private fun showTooltipCard() {
        ifTooltipNeeded("tooltipPaymentsCard") {
            requireView().findViewById<CardSection>(R.id.creditCartSelection).showTooltipCard()
        }
    }
}
