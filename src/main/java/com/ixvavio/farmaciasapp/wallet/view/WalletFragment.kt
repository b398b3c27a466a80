/*
 * Shows the user's saved payment cards in a list. When the arguments ask for it, a two-option
 * toggle also lets the user switch the same list to other payment types. onCreate gets the
 * activity-scoped WalletViewModel and subscribes to its loading, error, message and card LiveData.
 * onViewCreated then builds the adapters and views and asks the view model for the cards. An empty
 * card list sends the user straight to the add-card screen. In selectable full-screen mode,
 * tapping a card or payment type returns RESULT_OK to the hosting activity and finishes it.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.dialog.ConfirmDialog
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.ToggleOptions
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.messageObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.PaymentCard
import com.ixvavio.farmaciasapp.wallet.R
import com.ixvavio.farmaciasapp.wallet.adapter.CreditCardAdapter
import com.ixvavio.farmaciasapp.wallet.adapter.PaymentTypesAdapter
import com.ixvavio.farmaciasapp.wallet.viewModel.WalletViewModel

class WalletFragment : Fragment(), CreditCardAdapter.AdapterListener, PaymentTypesAdapter.AdapterListener {

    /**
     * The data of each option is the list index the toggle's change listener switches on: 0 for
     * cards, 1 for other payment types.
     */
    object WalletOptions {
        val cardsOption = ToggleOptions.Option(
            id = "cards_option",
            description = R.string.label_option_wallet_cards,
            data = 0,
            size = 150
        )
        val othersOption = ToggleOptions.Option(
            id = "others_option",
            description = R.string.label_option_wallet_others,
            data = 1,
            size = 150
        )
    }

    private lateinit var walletViewModel: WalletViewModel
    private lateinit var cardsAdapter: CreditCardAdapter
    /**
     * Built when the fragment is constructed, with the fragment as its listener; setupCardsList
     * later fills it with the fixed list listOf(1).
     */
    private val paymentTypesAdapter = PaymentTypesAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here, before getPaymentCards is called, because the card observer writes each
        // emitted list into this adapter.
        cardsAdapter = CreditCardAdapter(this, isSelectableMode())
        walletViewModel.clearBaseState()

        setupActionBar(R.string.label_title_wallet)
        setupCardsList()
        setupButtonNewCard()
        setupToggleOptionsOrder()
        walletViewModel.getPaymentCards()

        hideKeyboard()

        // Deleting every card takes two steps: a confirm dialog, then deleteAllCards, whose
        // callback shows a success dialog. If fragmentManager is null, no dialog is shown and
        // nothing is deleted.
        requireView().findViewById<TextLink>(R.id.buttonDeleteCards).setOnClickListener {
            fragmentManager?.let {
                ConfirmDialog(
                    message = "Deseja limpar todos o seus cartões?",
                    confirmListener = {
                        walletViewModel.deleteAllCards {
                            fragmentManager?.let {
                                MessageDialog(
                                    title = "Sucesso!",
                                    message = "Cartões excluídos com sucesso."
                                ).show(it, "DELETE_ALL_MESSAGE")
                            }
                        }
                    }
                ).show(it, "ASK_DELETE")
            }
        }
    }

    /**
     * ViewModelProviders.of(activity) scopes the view model to the activity, so other fragments of
     * the same activity get this same instance and its state.
     */
    private fun setupViewModel() {
        activity?.let {
            walletViewModel = ViewModelProviders.of(it).get(WalletViewModel::class.java)
        }

        // The observers use the fragment as lifecycle owner, so they are registered once per
        // fragment instance rather than once per view.
        walletViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        walletViewModel.state.exception.observe(this, errorObserver(this))
        walletViewModel.state.message.observe(this, messageObserver(this))
        walletViewModel.state.paymentCards.observe(this, creditCardsObserver())
    }

    /**
     * A null list and an empty list are handled the same way. For example, emptyList() hides the
     * delete-all link and navigates to add a card with false as the first argument. The new-card
     * button passes true instead.
     */
    private fun creditCardsObserver(): Observer<List<PaymentCard>?> {
        return Observer {
            cardsAdapter.creditCards = it

            when (it.isNullOrEmpty()){
                true -> {
                    requireView().findViewById<TextLink>(R.id.buttonDeleteCards).visibility = View.GONE

                    // Called before navigating, as in the new-card button handler, so both paths
                    // into the add-card screen prepare the view model the same way.
                    walletViewModel.onNewPaymentCard()
                    findNavController().navigate(
                        WalletFragmentDirections.actionWalletFragmentToAddCreditCardFragment(
                            false,
                            isFullScreenMode(),
                            isSelectableMode()
                        )
                    )
                }
                else -> {
                    requireView().findViewById<TextLink>(R.id.buttonDeleteCards).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupCardsList() {
        requireView().findViewById<RecyclerView>(R.id.cardsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.cardsList).adapter = cardsAdapter
        // The label on the card list is shown only when the payment-types toggle is hidden.
        cardsAdapter.showLabel = !isShowPaymentTypes()
        paymentTypesAdapter.paymentTypes = listOf(1)
    }

    private fun setupButtonNewCard() {
        requireView().findViewById<PrimaryButton>(R.id.buttonNewCard).setOnClickListener {
            walletViewModel.onNewPaymentCard()
            findNavController().navigate(
                WalletFragmentDirections.actionWalletFragmentToAddCreditCardFragment(
                    true,
                    isFullScreenMode(),
                    isSelectableMode()
                )
            )
        }
    }

    /**
     * Deletes only after the user confirms. The dialog is shown under this fragment's own tag.
     */
    override fun onDeleteCard(card: PaymentCard) {
        fragmentManager?.let {
            ConfirmDialog(
                message = "Deseja realmente deletar o cartão selecionado?",
                confirmListener = {
                    walletViewModel.deletePaymentCard(card.id)
                }
            ).show(it, tag)
        }
    }

    /**
     * Both the selectable and full-screen flags must be true; otherwise the click is ignored. The
     * chosen card goes back to the caller as a Serializable under the key "CARD".
     */
    override fun onCardClicked(card: PaymentCard) {
        if (isSelectableMode() && isFullScreenMode()) {
            val bundle = Bundle()
            bundle.putSerializable("CARD", card)
            val intent = Intent()
            intent.putExtras(bundle)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /**
     * Returns RESULT_OK with an empty bundle. The caller can tell this apart from a card choice
     * only because the "CARD" extra is absent.
     */
    override fun onPaymentTypeClicked() {
        if (isSelectableMode() && isFullScreenMode()) {
            val bundle = Bundle()
            val intent = Intent()
            intent.putExtras(bundle)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    /**
     * Missing arguments or a missing key both give false, as do the other two flag readers.
     */
    private fun isFullScreenMode(): Boolean {
        return arguments?.getBoolean("FULL_SCREEN_MODE", false) ?: false
    }

    private fun isSelectableMode(): Boolean {
        return arguments?.getBoolean("SELECTABLE_MODE", false) ?: false
    }

    private fun isShowPaymentTypes(): Boolean {
        return arguments?.getBoolean("SHOW_PAYMENT_TYPES", false) ?: false
    }

    private fun setupToggleOptionsOrder() {
        requireView().findViewById<ToggleOptions>(R.id.toggleOptionsWallet).addOptions(
            WalletOptions.cardsOption
        )
        requireView().findViewById<ToggleOptions>(R.id.toggleOptionsWallet).addOptions(
            WalletOptions.othersOption
        )

        // Cards are selected at start, which matches the list adapter that setupCardsList
        // installs.
        requireView().findViewById<ToggleOptions>(R.id.toggleOptionsWallet)
            .selectedOption = WalletOptions.cardsOption

        // The option data holds the index of the list to show: 0 cards, 1 other payment types
        requireView().findViewById<ToggleOptions>(R.id.toggleOptionsWallet).changeListener = { option ->
            when (option.data as Int) {
                // A data value other than 0 or 1 matches no branch and leaves the current adapter
                // in place.
                0 -> {
                    requireView().findViewById<RecyclerView>(R.id.cardsList).adapter = cardsAdapter
                }
                1 -> {
                    requireView().findViewById<RecyclerView>(R.id.cardsList).adapter = paymentTypesAdapter
                }
            }
        }

        // When payment types are not requested, the toggle is hidden and the list stays on cards.
        if (isShowPaymentTypes()) {
            requireView().findViewById<ToggleOptions>(R.id.toggleOptionsWallet).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ToggleOptions>(R.id.toggleOptionsWallet).visibility = View.GONE
        }
    }
}
