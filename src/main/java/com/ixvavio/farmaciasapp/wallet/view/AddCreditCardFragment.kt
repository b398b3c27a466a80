/*
 * Collects a new payment card's fields and mirrors them into a card preview through a
 * WalletViewModel shared at activity scope. Each input forwards its text to the view model. The
 * observers registered in onCreate write the resulting state back into the inputs, the preview
 * labels, the flag image, the favorite star, the tooltips and the add button. The observers call
 * requireView(), so they rely on LiveData delivering only once the fragment is started, which is
 * after onViewCreated has run. Navigation arguments decide whether a saved card is returned to the
 * calling activity or the back stack is popped, and whether a back press closes the activity.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.ToggleOptions
import com.ixvavio.farmaciasapp.core.ui.Tooltip
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.messageObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.unaccent
import com.ixvavio.farmaciasapp.wallet.R
import com.ixvavio.farmaciasapp.wallet.viewModel.WalletViewModel
import com.squareup.picasso.Picasso

/**
 * Its back-press callback (one instance) is registered and removed by the lifecycle methods below.
 */
class AddCreditCardFragment : Fragment() {

    /**
     * Obtained from the activity's ViewModelProviders in setupViewModel, so its state is shared
     * with anything else in the same activity that asks for WalletViewModel.
     */
    lateinit var walletViewModel : WalletViewModel

    // Hands the press to handleOnBackPressed below; a press it doesn't consume goes on to the activity.
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The fragment's handleOnBackPressed returns true when it has dealt with the press
            // itself.
            if (!this@AddCreditCardFragment.handleOnBackPressed()) {
                // The callback is disabled before calling the activity's onBackPressed, because
                // otherwise the dispatcher would route the same press back to this enabled
                // callback and loop.
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    object FavoriteOptions {
        /**
         * The data field carries the Boolean that setupToggleFavorite passes to
         * onChangeCardFavorite. The string ids only tell the two options apart.
         */
        val favoriteOption = ToggleOptions.Option(id = "true", description = R.string.label_option_yes, data = true)
        val unfavoriteOption = ToggleOptions.Option(id = "false", description = R.string.label_option_no, data = false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewModel()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tied to viewLifecycleOwner, so the dispatcher drops the callback when the view is
        // destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Also removed explicitly, so the same instance is detached before it can be registered
        // again for a recreated view.
        backPressedCallback.remove()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_credit_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        walletViewModel.clearBaseState()

        // The action bar title and back arrow are set only when navigation arguments exist; with
        // no arguments this fragment leaves the action bar alone.
        arguments?.let {
            setupActionBar(
                titleRes = R.string.label_new_card,
                showBack = isShowBackButton()
            )
        }

        setupEditTexts()
        setupToggleFavorite()
        setupButtons()
    }

    private fun setupViewModel() {
        activity?.let {
            walletViewModel = ViewModelProviders.of(it).get(WalletViewModel::class.java)
        }

        // Observers use the fragment (this) as lifecycle owner and are registered once in
        // onCreate, so they outlive any single view and stay in place across view recreation.
        walletViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        walletViewModel.state.exception.observe(this, errorObserver())

        walletViewModel.state.cardHolderName.observe(this, cardNameObserver())
        walletViewModel.state.cardNumber.observe(this, cardNumberObserver())
        walletViewModel.state.cardExpiration.observe(this, cardExpirationObserver())
        walletViewModel.state.cardCvv.observe(this, cardCvvObserver())
        walletViewModel.state.cardCpf.observe(this, cardCpfObserver())
        walletViewModel.state.cardFlag.observe(this, cardFlagObserver())

        walletViewModel.state.cardFavorite.observe(this, cardFavoriteObserver())

        walletViewModel.state.fieldsValid.observe(this, validFieldsObserver())

        walletViewModel.state.tooltipCvv.observe(this, tooltipCvvObserver())
        walletViewModel.state.tooltipCpf.observe(this, tooltipCpfObserver())

        walletViewModel.state.message.observe(this, messageObserver())
    }

    // region Observers

    // region Forms

    private fun cardNameObserver() = object : Observer<String> {
        override fun onChanged(cardName: String) {
            // Writes the view model's value back into the field that produced it. The preview
            // label falls back to the default string while the name is empty, so "" shows the
            // placeholder name.
            requireView().findViewById<EditText>(R.id.editCardHolderName).setText(cardName, false)
            requireView().findViewById<Label>(R.id.labelCardName).text =
                if (cardName.isNotEmpty()) cardName else getString(R.string.label_default_card_name)
        }
    }

    private fun cardNumberObserver() = object : Observer<String> {
        override fun onChanged(cardNumber: String) {
            requireView().findViewById<EditText>(R.id.editCardNumber).setText(cardNumber, false)
            // Same pattern as the name: an empty number shows the default placeholder number on
            // the preview.
            requireView().findViewById<Label>(R.id.labelCardNumber).text =
                if (cardNumber.isNotEmpty()) cardNumber else getString(R.string.label_default_card_number)
        }
    }

    private fun cardExpirationObserver() = object : Observer<String> {
        override fun onChanged(cardExpiration: String) {
            requireView().findViewById<EditText>(R.id.editCardExpiration).setText(cardExpiration, false)
            requireView().findViewById<Label>(R.id.labelCardExpiration).text =
                if (cardExpiration.isNotEmpty()) cardExpiration else getString(R.string.label_default_card_expiration)
        }
    }

    private fun cardCvvObserver() = object : Observer<String> {
        override fun onChanged(cardCvv: String) {
            // CVV and CPF have no preview label, so only the input is updated.
            requireView().findViewById<EditText>(R.id.editCardCvv).setText(cardCvv, false)
        }
    }

    private fun cardCpfObserver() = object : Observer<String> {
        override fun onChanged(cardCpf: String) {
            requireView().findViewById<EditText>(R.id.editCardCpf).setText(cardCpf, false)
        }
    }

    private fun cardFlagObserver() = object : Observer<String> {
        override fun onChanged(cardFlag: String) {
            // A non-empty value is handed to Picasso as the image to load into the flag view.
            if (cardFlag.isNotEmpty()) {
                Picasso.get().load(cardFlag).into(requireView().findViewById<ImageView>(R.id.imageCardFlag))
            } else {
                // Any pending load is cancelled first, so a request that finishes late cannot
                // repaint the flag after it has been cleared.
                Picasso.get().cancelRequest(requireView().findViewById<ImageView>(R.id.imageCardFlag))
                // Resource id 0 clears the image.
                requireView().findViewById<ImageView>(R.id.imageCardFlag).setImageResource(0)
            }
        }
    }

    private fun setupEditTexts() {
        requireView().findViewById<EditText>(R.id.editCardHolderName).innerEditText.apply {
            // Keeps only letters (ignoring accents) and spaces from the inserted text
            filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
                (source?.subSequence(start, end) ?: "").fold("") { total, current ->
                    if ("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ".contains(current.unaccent())) {
                        total + current
                    } else {
                        total
                    }
                }
            })
        }

        // Each field pushes its text to the view model on every change. The matching observer then
        // receives the value back and writes it into the field.
        requireView().findViewById<EditText>(R.id.editCardHolderName).addAfterTextChanged {
            walletViewModel.onChangeCardName(it)
        }

        requireView().findViewById<EditText>(R.id.editCardNumber).addAfterTextChanged {
            walletViewModel.onChangeCardNumber(it)
        }

        requireView().findViewById<EditText>(R.id.editCardExpiration).addAfterTextChanged {
            walletViewModel.onChangeCardExpiration(it)
        }

        requireView().findViewById<EditText>(R.id.editCardCvv).addAfterTextChanged {
            walletViewModel.onChangeCardCvv(it)
        }

        requireView().findViewById<EditText>(R.id.editCardCpf).addAfterTextChanged {
            walletViewModel.onChangeCardCpf(it)
        }
    }

    private fun cardFavoriteObserver() = object : Observer<Boolean> {
        override fun onChanged(cardFavorite: Boolean) {
            if (cardFavorite) {
                // Mirrors the favorite flag as a filled or empty star on the preview.
                requireView().findViewById<ImageView>(R.id.imageCardFavorite).setImageResource(R.drawable.ic_star_filled)
            } else {
                requireView().findViewById<ImageView>(R.id.imageCardFavorite).setImageResource(R.drawable.ic_star_unfilled)
            }
        }
    }

    private fun validFieldsObserver() = object : Observer<Boolean> {
        override fun onChanged(validFields: Boolean) {
            // The add button is enabled only while the view model reports every field valid.
            requireView().findViewById<PrimaryButton>(R.id.buttonAddCard).isEnabled = validFields
        }
    }

    // endregion

    private fun tooltipCvvObserver() = object : Observer<Boolean> {
        override fun onChanged(opened: Boolean) {
            if (opened) {
                // Visibility toggles between VISIBLE and GONE, so a hidden tooltip takes no layout
                // space.
                requireView().findViewById<Tooltip>(R.id.tooltipCvv).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Tooltip>(R.id.tooltipCvv).visibility = View.GONE
            }
        }
    }

    private fun tooltipCpfObserver() = object : Observer<Boolean> {
        override fun onChanged(opened: Boolean) {
            if (opened) {
                requireView().findViewById<Tooltip>(R.id.tooltipCpf).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Tooltip>(R.id.tooltipCpf).visibility = View.GONE
            }
        }
    }

    // endregion

    //region Helpers

    private fun setupToggleFavorite() {
        // Options are added yes first, then no.
        requireView().findViewById<ToggleOptions>(R.id.toggleFavorite).addOptions(FavoriteOptions.favoriteOption)
        requireView().findViewById<ToggleOptions>(R.id.toggleFavorite).addOptions(FavoriteOptions.unfavoriteOption)
        requireView().findViewById<ToggleOptions>(R.id.toggleFavorite).changeListener = { option ->
            walletViewModel.onChangeCardFavorite(option.data as Boolean)
        }
        // Set after the listener is attached, so the kept favorite state is shown, with "no" as the default.
        requireView().findViewById<ToggleOptions>(R.id.toggleFavorite).selectedOption =
            if (walletViewModel.state.cardFavorite.value == true) FavoriteOptions.favoriteOption else FavoriteOptions.unfavoriteOption
    }

    private fun setupButtons() {
        requireView().findViewById<TextLink>(R.id.buttonPrivacyPolitics).setOnClickListener {
            walletViewModel.getSettings { settings ->
                context?.let {
                    startActivity(
                        Actions.openPolitics(
                            context = it,
                            titleRes = R.string.label_card_privacy_politics,
                            politicsLink = settings.generalTermUserPrivacy
                        )
                    )
                }
            }
        }

        requireView().findViewById<PrimaryButton>(R.id.buttonAddCard).setOnClickListener {
            walletViewModel.addPaymentCard { creditCard ->
                if (isSelectableMode() && isFullScreenMode()) {
                    val bundle = Bundle()
                    // The card travels as a Serializable extra under the key "CARD" with
                    // RESULT_OK, and the activity is then finished.
                    bundle.putSerializable("CARD", creditCard)
                    val intent = Intent()
                    intent.putExtras(bundle)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                } else {
                    findNavController().popBackStack()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.buttonTooltipCvv).setOnClickListener {
            // Opening and closing the tooltips is left to the view model. The tooltip observers
            // above apply the resulting visibility.
            walletViewModel.toogleTooltipCvv()
        }

        requireView().findViewById<ImageView>(R.id.buttonTooltipCpf).setOnClickListener {
            walletViewModel.toogleTooltipCpf()
        }
    }

    fun handleOnBackPressed(): Boolean {
        // A press is consumed only in full-screen mode when the payment card list is known and
        // empty. In that case the whole activity is closed. A null list, or one with cards,
        // returns false and the press is passed on.
        if (isFullScreenMode() && walletViewModel.state.paymentCards.value?.isEmpty() == true) {
            activity?.finish()
            return true
        }

        return false
    }

    private fun isShowBackButton(): Boolean {
        // The back button is shown whenever full-screen mode is on, regardless of the
        // showBackButton argument.
        return isFullScreenMode() || (arguments != null && AddCreditCardFragmentArgs.fromBundle(arguments!!).showBackButton)
    }

    fun isFullScreenMode(): Boolean {
        // Returns false when the fragment has no arguments. isSelectableMode below follows the
        // same rule.
        return arguments?.let {
            AddCreditCardFragmentArgs.fromBundle(it).fullScreenMode
        } ?: false
    }

    fun isSelectableMode(): Boolean {
        return arguments?.let {
            AddCreditCardFragmentArgs.fromBundle(it).selectableMode
        } ?: false
    }

    // endregion
}
