/*
 * Runs a bottom-sheet form for adding a payment card, keeping the form and a card preview in step
 * with WalletViewModel. Each field's after-text-changed listener sends the text to a ViewModel
 * onChange method. The ViewModel's LiveData state is observed and written back into the fields and
 * onto the preview labels, turning the preview to its front or back face. Focus listeners check
 * each field when it loses focus, and the save button follows the fieldsValid state. On save, the
 * result is posted under LISTENER and the dialog is popped from the navigation back stack.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.adapter.CardBrandsAdapter
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.FlatActionBar
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.useCase.CardProvider
import com.ixvavio.farmaciasapp.core.useCase.ValidCpfUC
import com.ixvavio.farmaciasapp.core.utils.isValidUserNameCompleted
import com.ixvavio.farmaciasapp.core.utils.validCvv
import com.ixvavio.farmaciasapp.core.utils.validDateCard
import com.ixvavio.farmaciasapp.io.model.CardInfo
import com.ixvavio.farmaciasapp.wallet.R
import com.ixvavio.farmaciasapp.wallet.viewModel.WalletViewModel
import java.util.Locale

class AddCardDialog : BottomSheetDialogFragment(),
    CardBrandsAdapter.OnCardBrandSelectedListener {

    /**
     * newInstance builds the dialog with no arguments, so setupUi takes its compact dialog-header
     * layout. LISTENER is the result key that setFragmentResult uses on a successful save, and
     * receivers must listen on the same key.
     */
    companion object {
        fun newInstance() = AddCardDialog()
        const val LISTENER = "AddCardDialog_Listener"
    }

    /**
     * Records which face of the card preview is showing. It starts on the front, and animateCard
     * compares against it and then flips it.
     */
    private var isFront: Boolean = true
    /**
     * Created on first access, which is in setupViewModel. It is scoped to this fragment, so its
     * state lasts as long as the fragment's ViewModel store, not the view.
     */
    private val walletViewModel by lazy {
        ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }
    /**
     * Built when the fragment is constructed, with this fragment passed as its brand-selection
     * listener. setupAcceptedBrands then turns selection off, so the list is only shown.
     */
    private val cardBrandsAdapter = CardBrandsAdapter(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_card_dialog, container, false)
        // When the sheet appears, finds the bottom-sheet container by the Material id and forces
        // it fully expanded, so the whole form shows rather than the peek height. If that
        // container is not found, the listener returns without changing anything.
        dialog?.setOnShowListener {
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style must be set in onCreate, before the dialog is created, or it would not
        // take effect.
        setStyle(
            STYLE_NORMAL,
            R.style.DialogStyle
        );
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.label_new_card_without_allcaps, null, null, null, null, null, 0, true, true)
        // Observers are registered with the fragment as lifecycle owner while it is only CREATED.
        // LiveData holds back values until the owner is STARTED, so setupUi and setupEditTexts
        // finish wiring the views before any value arrives.
        setupViewModel()
        setupUi()
        setupEditTexts()
    }

    private fun setupViewModel() {

        walletViewModel.state.loading.observe(this, loadingObserver(this, R.id.loadingView))
        walletViewModel.state.exception.observe(this, errorObserver(this))
        walletViewModel.state.cardHolderName.observe(this, cardNameObserver())
        walletViewModel.state.cardNickname.observe(this, cardNicknameObserver())
        walletViewModel.state.cardNumber.observe(this, cardNumberObserver())
        walletViewModel.state.cardExpiration.observe(this, cardExpirationObserver())
        walletViewModel.state.cardCvv.observe(this, cardCvvObserver())
        walletViewModel.state.cardInfo.observe(this, cardInfoObserver())
        walletViewModel.state.cardCpf.observe(this, cardCpfObserver())

        // Valid Fields
        walletViewModel.state.fieldsValid.observe(this, validFieldsObserver())
    }

    /**
     * Name, number, expiration and CVV observers copy the value into both the edit field and its
     * label on the preview. Name and number turn the preview to the front, and expiration and CVV
     * turn it to the back.
     */
    private fun cardNameObserver() = Observer<String> {
        view!!.findViewById<EditText>(R.id.editTextCardHolderName).setText(it, false)
        view!!.findViewById<Label>(R.id.labelCardHolderName).text = it
        animateCard(true)
    }

    private fun cardNicknameObserver() = Observer<String> {
        view!!.findViewById<EditText>(R.id.editTextCardNickname).setText(it, false)
    }

    private fun cardNumberObserver() = Observer<String> {
        view!!.findViewById<EditText>(R.id.editTextCardNumber).setText(it, false)
        view!!.findViewById<Label>(R.id.labelCardNumber).text = it
        animateCard(true)
        // The brand icon comes from cardInfoObserver. Once the number is shorter than 7
        // characters, the icon is cleared so a stale brand is not shown while the number is
        // retyped.
        if (it.length < 7) {
            view!!.findViewById<EditText>(R.id.editTextCardNumber).endIcon = null
        }
    }

    private fun cardExpirationObserver() = Observer<String> {
        view!!.findViewById<EditText>(R.id.editTextExpirationDate).setText(it, false)
        view!!.findViewById<Label>(R.id.labelValidCard).text = it
        animateCard(false)
    }

    private fun cardCvvObserver() = Observer<String> {
        view!!.findViewById<EditText>(R.id.editTextCvv).setText(it, false)
        view!!.findViewById<Label>(R.id.labelCVVCard).text = it
        animateCard(false)
    }

    private fun cardCpfObserver() = Observer<String> {
        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).setText(it, false)
    }

    /**
     * The save button is enabled only while the ViewModel reports every field valid.
     */
    private fun validFieldsObserver() = Observer<Boolean> {
        val buttonSave = view!!.findViewById<PrimaryButton>(R.id.buttonSave)
        buttonSave.isEnabled = it
    }

    private fun cardInfoObserver() = Observer<CardInfo?> {
        // A null CardInfo, meaning no brand has been identified, leaves the length filter and
        // icons as they are.
        it ?: return@Observer
        // Set length number filter
        try {
            // numberLength is a pipe-separated list, and its last entry is taken as the digit
            // count. Room is then added for the group spaces. For 16 digits, 16 rem 4 is 0, giving
            // 3 spaces and a limit of 19. For 15, 15/4 is 3 spaces, giving 18. For 19, 4 spaces
            // gives 23.
            val lengthNumber = it.numberLength.split("|").last().toInt()
            val finalLenghtNumber =
                if (lengthNumber.rem(4) == 0) (lengthNumber / 4) - 1 else (lengthNumber / 4)
            view!!.findViewById<EditText>(R.id.editTextCardNumber).getInnerEditText().filters =
                arrayOf(InputFilter.LengthFilter(lengthNumber + finalLenghtNumber))
        } catch (e: Exception) {
            // Any failure to parse the length, such as an empty or non-numeric entry, falls back
            // to 19 characters. That fits 16 digits in four groups.
            view!!.findViewById<EditText>(R.id.editTextCardNumber).getInnerEditText().filters =
                arrayOf(InputFilter.LengthFilter(19))
        }


        // Set brand icon to number edittext
        val cardBrand = CardProvider.values().find { cardProvider ->
            it.brand.toLowerCase(Locale.ROOT)
                .contains(cardProvider.provider.toLowerCase(Locale.ROOT))
        }
        // The brand is the first CardProvider whose provider name appears in the brand text,
        // compared in lowercase with Locale.ROOT, so the order of values() settles overlaps. When
        // nothing matches, neither icon changes. The number field's end icon has an empty click
        // action. The preview image is set only while a context is attached.
        cardBrand?.let { cardProvider ->
            view!!.findViewById<EditText>(R.id.editTextCardNumber)
                .endIcon = Pair(cardProvider.asset) {

                }
            context?.let {
                view!!.findViewById<ImageView>(R.id.imageBrandCard)
                    .setImageDrawable(ContextCompat.getDrawable(it, cardProvider.asset))
            }
        }
    }

    private fun setupUi() {
        // Save asks the ViewModel to add the card. Only in its callback is the value that callback
        // receives stored under "SUCCESS" and the dialog popped. hideKeyboard runs right after the
        // request is made, not after the callback.
        this.view!!.findViewById<PrimaryButton>(R.id.buttonSave).setOnClickListener {
            // Invoke add card viewModel
            walletViewModel.addPaymentCard {
                setFragmentResult(LISTENER, bundleOf("SUCCESS" to it))
                findNavController().popBackStack()
            }
            hideKeyboard()
        }

        view!!.findViewById<ImageView>(R.id.closeBt).setOnClickListener {
            findNavController().popBackStack()
        }

        // Show/Hide card view
        val showCard = this.arguments?.let { AddCardDialogArgs.fromBundle(it).RECEIVECALLBACK.not() } ?: false
        // showCard is true only when arguments exist and RECEIVECALLBACK is false. With no
        // arguments it is false. One mode shows the card preview faces and the action bar. The
        // other shows the dialog toolbar and header, and the two sets are always opposite.
        view!!.findViewById<ConstraintLayout>(R.id.layoutCardView).visibility =
            if (showCard) View.VISIBLE else View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.layoutBackCardView).visibility =
            if (showCard) View.VISIBLE else View.GONE
        view!!.findViewById<FlatActionBar>(R.id.toolbar).visibility =
            if (showCard) View.VISIBLE else View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.sectionDialogToolbar).visibility =
            if (showCard.not()) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayoutCompat>(R.id.sectionDialogHeader).visibility =
            if (showCard.not()) View.VISIBLE else View.GONE

        // Fills the accepted-brand strip before the CVV info icon is attached.
        setupAcceptedBrands()

        // CVV Information
        view!!.findViewById<EditText>(R.id.editTextCvv).endIcon = Pair(R.drawable.info_circle_black_filled) {
            // Tapping the CVV field's info icon opens CVVInfoDialog on the parent fragment
            // manager, reusing this fragment's tag.
            CVVInfoDialog.newInstance().show(parentFragmentManager, tag)
        }

        // The background colour follows the same showCard mode chosen above.
        this.view!!.findViewById<ConstraintLayout>(R.id.parentLayout).setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                if (showCard) R.color.light_gray else R.color.gray_8
            )
        )
    }

    /**
     * Lays the brand logos out in a horizontal list. Brands come only from the CREDITPAYMENT
     * argument. When there are no arguments or that value is null, the adapter keeps whatever list
     * it started with.
     */
    private fun setupAcceptedBrands() {
        view!!.findViewById<RecyclerView>(R.id.flagsAccept).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        view!!.findViewById<RecyclerView>(R.id.flagsAccept).adapter = cardBrandsAdapter

        cardBrandsAdapter.isCardBrandSelectable = false

        this.arguments?.let { AddCardDialogArgs.fromBundle(it).CREDITPAYMENT }?.let {
            cardBrandsAdapter.cardBrands = it.toListBrand()
        }
    }

    /**
     * Every field follows one pattern. Text changes go straight to the ViewModel. Gaining focus
     * clears the error and restores the hint from hintEditText. Losing focus re-checks the current
     * view text, and on failure removes the error icon and the hint and shows a message.
     */
    private fun setupEditTexts() {
        view!!.findViewById<EditText>(R.id.editTextCardHolderName)
            .textOnly = true

        // The holder name field accepts only text (textOnly), and every change is forwarded to the
        // ViewModel.
        view!!.findViewById<EditText>(R.id.editTextCardHolderName).addAfterTextChanged {
            walletViewModel.onChangeCardName(it)
        }

        view!!.findViewById<EditText>(R.id.editTextCardHolderName)
            .getInnerEditText().onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    view!!.findViewById<EditText>(R.id.editTextCardHolderName).setError(null)
                    view!!.findViewById<EditText>(R.id.editTextCardHolderName).getInnerEditText().hint =
                        view!!.findViewById<EditText>(R.id.editTextCardHolderName).hintEditText
                } else {
                    // The name is trimmed before isValidUserNameCompleted is applied, so leading
                    // or trailing spaces alone do not decide the result.
                    if (!hasFocus && !nameCard().trim().isValidUserNameCompleted()) {
                        view!!.findViewById<EditText>(R.id.editTextCardHolderName).setErrorIconDrawable(null)
                        view!!.findViewById<EditText>(R.id.editTextCardHolderName).getInnerEditText().hint = null
                        view!!.findViewById<EditText>(R.id.editTextCardHolderName).setError(getString(R.string.label_mandatory))
                    } else {
                        view!!.findViewById<EditText>(R.id.editTextCardHolderName).setError(null)
                    }
                }
            }

        // Card nickname
        view!!.findViewById<EditText>(R.id.editTextCardNickname).addAfterTextChanged {
            walletViewModel.onChangeCardNickname(it)
        }

        // Non-empty input is reformatted into groups of four separated by spaces. The mask allows
        // up to five groups, while the real maximum comes from the length filter set in
        // cardInfoObserver. Afterwards the ViewModel receives the value this listener was given.
        view!!.findViewById<EditText>(R.id.editTextCardNumber).addAfterTextChanged {
            if(it.isNotEmpty()) {
                view!!.findViewById<EditText>(R.id.editTextCardNumber).setText(
                    view!!.findViewById<EditText>(R.id.editTextCardNumber).applyMask("#### #### #### #### ####"),
                    false
                )
            }
            walletViewModel.onChangeCardNumber(it)
        }

        view!!.findViewById<EditText>(R.id.editTextCardNumber).getInnerEditText().onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    view!!.findViewById<EditText>(R.id.editTextCardNumber).setError(null)
                    view!!.findViewById<EditText>(R.id.editTextCardNumber).getInnerEditText().hint =
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).hintEditText
                } else {

                    // An empty number shows the mandatory message. A short one shows the
                    // invalid-card message. The limit is counted on the text getText returns, and
                    // with the mask spaces in place, 17 characters is "1234 5678 9012 34", which
                    // is 14 digits.
                    if (cardNumber().isNullOrEmpty()) {
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).setErrorIconDrawable(null)
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).getInnerEditText().hint =
                            null
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).setError(getString(R.string.label_mandatory))
                    } else if (cardNumber().length < 17) {
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).setErrorIconDrawable(null)
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).getInnerEditText().hint =
                            null
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).setError(getString(R.string.label_invalid_card))
                    } else {
                        view!!.findViewById<EditText>(R.id.editTextCardNumber).setError(null)
                    }
                }
            }

        view!!.findViewById<EditText>(R.id.editTextExpirationDate).addAfterTextChanged {
            walletViewModel.onChangeCardExpiration(it)
        }

        view!!.findViewById<EditText>(R.id.editTextExpirationDate).getInnerEditText().onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    view!!.findViewById<EditText>(R.id.editTextExpirationDate).setError(null)
                    view!!.findViewById<EditText>(R.id.editTextExpirationDate).getInnerEditText().hint =
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).hintEditText
                } else {
                    // Empty expiration shows the mandatory message. A non-empty value that
                    // validDateCard rejects shows the invalid-date message instead.
                    if (expirationDate().isNullOrEmpty()) {
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).setErrorIconDrawable(
                            null)
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).getInnerEditText().hint =
                            null
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).setError(getString(R.string.label_mandatory))
                    } else if (!expirationDate().validDateCard()) {
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).setErrorIconDrawable(
                            null)
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).getInnerEditText().hint =
                            null
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).setError(getString(R.string.label_invalid_date))
                    } else {
                        view!!.findViewById<EditText>(R.id.editTextExpirationDate).setError(null)
                    }
                }
            }

        view!!.findViewById<EditText>(R.id.editTextCvv).addAfterTextChanged {
            walletViewModel.onChangeCardCvv(it)
        }

        view!!.findViewById<EditText>(R.id.editTextCvv).getInnerEditText().onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    view!!.findViewById<EditText>(R.id.editTextCvv).setError(null)
                    view!!.findViewById<EditText>(R.id.editTextCvv).getInnerEditText().hint =
                        view!!.findViewById<EditText>(R.id.editTextCvv).hintEditText

                } else {
                    // Both an empty CVV and one that validCvv rejects show the same mandatory
                    // message.
                    if (cvvNumber().isNullOrEmpty() || !cvvNumber().validCvv()) {
                        view!!.findViewById<EditText>(R.id.editTextCvv).setErrorIconDrawable(null)
                        view!!.findViewById<EditText>(R.id.editTextCvv).getInnerEditText().hint = null
                        view!!.findViewById<EditText>(R.id.editTextCvv).setError(getString(R.string.label_mandatory))
                    } else {
                        view!!.findViewById<EditText>(R.id.editTextCvv).setError(null)
                    }
                }
            }

        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).addAfterTextChanged {
            walletViewModel.onChangeCardCpf(it)
        }

        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).getInnerEditText().onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).setError(null)
                    view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).getInnerEditText().hint =
                        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).hintEditText

                } else {
                    // The CPF is checked with ValidCpfUC.isValidCpf. As with the CVV, both empty
                    // and invalid values show the mandatory message.
                    if (cpfNumber().isNullOrEmpty() || !ValidCpfUC.isValidCpf(cpfNumber())) {
                        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).setErrorIconDrawable(
                            null)
                        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).getInnerEditText().hint =
                            null
                        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).setError(getString(R.string.label_mandatory))
                    } else {
                        view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).setError(null)
                    }
                }
            }
    }

    /**
     * These read the current text straight from the views, not from the ViewModel state, so focus
     * validation sees exactly what is on screen.
     */
    private fun cardNumber() = view!!.findViewById<EditText>(R.id.editTextCardNumber).getText()
    private fun expirationDate() = view!!.findViewById<EditText>(R.id.editTextExpirationDate).getText()
    private fun cvvNumber() = view!!.findViewById<EditText>(R.id.editTextCvv).getText()
    private fun nameCard() = view!!.findViewById<EditText>(R.id.editTextCardHolderName).getText()
    private fun cpfNumber() = view!!.findViewById<EditText>(R.id.editTextCardHolderCpf).getText()

    /** This method animates the card */
    private fun animateCard(isFrontAnimate: Boolean) {
        // Repeated calls for the face already showing do nothing, so typing into one side does not
        // keep replaying the animation. For example, with isFront true, animateCard(false) plays
        // front_animator on layoutCardView and back_animator on layoutBackCardView, then sets
        // isFront to false. A following animateCard(true) swaps the two animators between the same
        // layouts.
        if(isFront == isFrontAnimate) return
        val cardAnimatorToFront = if (isFront) R.animator.front_animator else R.animator.back_animator
        val cardAnimatorToBack = if (isFront.not()) R.animator.front_animator else R.animator.back_animator

        val cardToFront = AnimatorInflater.loadAnimator(context, cardAnimatorToFront) as AnimatorSet
        val cardBack = AnimatorInflater.loadAnimator(context, cardAnimatorToBack) as AnimatorSet

        cardToFront.setTarget(view!!.findViewById<ConstraintLayout>(R.id.layoutCardView))
        cardBack.setTarget(view!!.findViewById<ConstraintLayout>(R.id.layoutBackCardView))
        cardToFront.start()
        cardBack.start()
        // The flag is flipped only after both animators have started, keeping it matched to the
        // face the animation is moving toward.
        isFront = !isFront
    }
}
