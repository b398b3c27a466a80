/*
 * Shows a bottom sheet where the user types a six-digit SMS code sent to the phone number in the
 * arguments, then asks PhoneValidationViewModel to check it. Each digit box reports to the view
 * model whether it is receiving one character. The view model's fieldsValid stream enables the
 * send button, and the button joins the six boxes into one code for validateCode. A 30-second
 * CountDownTimer keeps the resend and change-phone actions locked through isTicking until it
 * finishes or a non-code error arrives. Success, the code limit and a change of phone each set
 * isValidating, open the next dialog and dismiss; any other dismissal logs out and posts an empty
 * result under the cancel listener name.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.phoneNumberFormat
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.utils.CodeValidationTextWatcher
import com.ixvavio.farmaciasapp.core.viewModel.PhoneValidationViewModel
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.getErrorsFromException
import com.ixvavio.farmaciasapp.exception.isCodeLimitReached
import com.ixvavio.farmaciasapp.exception.isInvalidCode
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.util.unmask
import com.ixvavio.farmaciasapp.signIn.R

class SMSValidationCodeConfirmationDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Packs the three values under the same keys the lazy properties below read back. The
         * listener names are passed as the first argument to setFragmentResult and on to the
         * follow-up dialogs, so they must match what the caller expects.
         */
        fun newInstance(phoneNumber: String, successListenerName: String, cancelListenerName: String) =
            SMSValidationCodeConfirmationDialog().apply {
                arguments = bundleOf("PHONE_NUMBER" to phoneNumber, "SUCCESS_LISTENER" to successListenerName, "CANCEL_LISTENER" to cancelListenerName)
            }
    }

    /**
     * Holds the running timer so startCountdown can cancel it before making a new one and
     * onDismiss can stop it; it is null until the first start.
     */
    private var countDownTimer: CountDownTimer? = null
    // Set when moving on to another dialog, so dismissing this one doesn't log out or report a cancel
    var isValidating: Boolean = false
    private lateinit var phoneValidationViewModel: PhoneValidationViewModel
    /**
     * Read lazily from arguments on first use; a missing key or a non-String value gives null, and
     * the calls that need the value are then skipped.
     */
    private val phoneNumber: String? by lazy { arguments?.get("PHONE_NUMBER") as? String }
    private val cancelListenerName: String? by lazy { arguments?.get("CANCEL_LISTENER") as? String }
    private val successListenerName: String? by lazy { arguments?.get("SUCCESS_LISTENER") as? String }
    /**
     * True while the 30-second countdown runs, and both bottom actions ignore clicks until then.
     * It becomes false in onFinish, or when an error arrives that is not an invalid code. It
     * starts true because setupUi starts the countdown right away.
     */
    var isTicking: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sms_code_confirm, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, and the view model is created
        // here so its observers are registered before the view exists.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        setupViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
    }

    /**
     * Cancels the timer first so no tick runs after dismissal. When isValidating is false, for
     * example when the sheet is closed by hand, the session is logged out and an empty bundle is
     * posted under the cancel listener name. The navigation methods set the flag so their own
     * dismiss() skips both steps.
     */
    override fun onDismiss(dialog: DialogInterface) {
        countDownTimer?.cancel()
        if (!this.isValidating) {
            phoneValidationViewModel.logout()
            cancelListenerName?.let { cancelListenerName ->
                setFragmentResult(cancelListenerName, bundleOf())
            }
        }
        super.onDismiss(dialog)
    }

    private fun setupViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this dialog, so each new instance
        // of the dialog gets its own state.
        phoneValidationViewModel = ViewModelProviders.of(this).get(PhoneValidationViewModel::class.java)

        // The fragment itself is the lifecycle owner here because no view lifecycle exists yet in
        // onCreate.
        phoneValidationViewModel.state.run {
            exception.observe(this@SMSValidationCodeConfirmationDialog, onError())
            loading.observe(this@SMSValidationCodeConfirmationDialog, this@SMSValidationCodeConfirmationDialog.loadingObserver(R.id.loading_view))
            phoneValidation.observe(this@SMSValidationCodeConfirmationDialog, onPhoneValidation())
            user.observe(this@SMSValidationCodeConfirmationDialog, onUser())
            fieldsValid.observe(this@SMSValidationCodeConfirmationDialog, validFieldsObserver())
        }
    }

    /**
     * Enables the send button exactly when fieldsValid emits true and disables it on false.
     */
    private fun validFieldsObserver() = Observer<Boolean> { fieldsValid ->
        view!!.findViewById<PrimaryButton>(R.id.buttonSendCodeValidation).isEnabled = fieldsValid
    }

    private fun setupUi() {
        // Fills the overview text with the argument number run through phoneNumberFormat.
        view!!.findViewById<Label>(R.id.labelSMSCodeConfirmOverview).text = getString(R.string.label_code_confirm_overivew, this.phoneNumber?.phoneNumberFormat())

        // Each box gets a CodeValidationTextWatcher built from itself, the next box and the
        // previous box. The first box has no previous box and the sixth has no next box, so null
        // is passed at the ends.
        val editTextSmsCode1 = view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode1)
        editTextSmsCode1.addTextChangedListener(
            CodeValidationTextWatcher(
                editTextSmsCode1,
                view!!.findViewById(R.id.editTextSmsCode2),
                null
            )
        )

        val editTextSmsCode2 = view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode2)
        editTextSmsCode2.addTextChangedListener(
            CodeValidationTextWatcher(
                editTextSmsCode2,
                view!!.findViewById(R.id.editTextSmsCode3),
                view!!.findViewById(R.id.editTextSmsCode1)
            )
        )

        val editTextSmsCode3 = view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode3)
        editTextSmsCode3.addTextChangedListener(
            CodeValidationTextWatcher(
                editTextSmsCode3,
                view!!.findViewById(R.id.editTextSmsCode4),
                view!!.findViewById(R.id.editTextSmsCode2)
            )
        )

        val editTextSmsCode4 = view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode4)
        editTextSmsCode4.addTextChangedListener(
            CodeValidationTextWatcher(
                editTextSmsCode4,
                view!!.findViewById(R.id.editTextSmsCode5),
                view!!.findViewById(R.id.editTextSmsCode3)
            )
        )

        val editTextSmsCode5 = view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode5)
        editTextSmsCode5.addTextChangedListener(
            CodeValidationTextWatcher(
                editTextSmsCode5,
                view!!.findViewById(R.id.editTextSmsCode6),
                view!!.findViewById(R.id.editTextSmsCode4)
            )
        )

        val editTextSmsCode6 = view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode6)
        editTextSmsCode6.addTextChangedListener(
            CodeValidationTextWatcher(
                editTextSmsCode6,
                null,
                view!!.findViewById(R.id.editTextSmsCode5)
            )
        )

        // Opens the phone entry dialog only after the countdown ends. isValidating is set so that
        // the dismiss that follows neither logs out nor reports a cancel.
        view!!.findViewById<LinearLayout>(R.id.sectionSmsCodeConfirmChangePhone).setOnClickListener {
            if (!isTicking) {
                this.isValidating = true
                goToInsertPhoneDialog()
            }
        }

        // Resend is locked the same way while the timer runs. It sends the unmasked number back
        // through askPhoneValidation, greys the section again with label_color_light, relocks it
        // and restarts the countdown. If phoneNumber is null, no request goes out, but the lock
        // and the timer still restart.
        view!!.findViewById<LinearLayout>(R.id.sectionSmsCodeConfirmResend).setOnClickListener {
            if (!isTicking) {
                phoneNumber?.unmask()?.let {
                    phoneValidationViewModel.askPhoneValidation(it)
                }
                changeBottomSectionColor(R.color.label_color_light)
                isTicking = true
                startCountdown()
            }
        }

        // A second watcher on each box tells the view model whether the box is about to receive
        // one character. Typing '5' into an empty box gives count 0 and after 1, so true is sent;
        // deleting that digit gives count 1 and after 0, so false is sent. Pasting '12' also sends
        // false.
        view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode1).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (after == 1) {
                    phoneValidationViewModel.onChangeCode1(true)
                } else {
                    phoneValidationViewModel.onChangeCode1(false)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode2).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (after == 1) {
                    phoneValidationViewModel.onChangeCode2(true)
                } else {
                    phoneValidationViewModel.onChangeCode2(false)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode3).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (after == 1) {
                    phoneValidationViewModel.onChangeCode3(true)
                } else {
                    phoneValidationViewModel.onChangeCode3(false)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode4).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (after == 1) {
                    phoneValidationViewModel.onChangeCode4(true)
                } else {
                    phoneValidationViewModel.onChangeCode4(false)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode5).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (after == 1) {
                    phoneValidationViewModel.onChangeCode5(true)
                } else {
                    phoneValidationViewModel.onChangeCode5(false)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode6).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (after == 1) {
                    phoneValidationViewModel.onChangeCode6(true)
                } else {
                    phoneValidationViewModel.onChangeCode6(false)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        view!!.findViewById<PrimaryButton>(R.id.buttonSendCodeValidation).setOnClickListener {
            // Joins the six boxes in order, so '1','2','3','4','5','6' gives "123456". The check
            // only rules out all six being empty, so a partly filled code such as "123" is still
            // sent; the button itself is enabled only through fieldsValid.
            val codeVerify = ("${view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode1).text}"
                    + "${view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode2).text}"
                    + "${view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode3).text}"
                    + "${view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode4).text}"
                    + "${view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode5).text}"
                    + "${view!!.findViewById<TextInputEditText>(R.id.editTextSmsCode6).text}")

            if (codeVerify.isNotEmpty()) {
                // The number is unmasked before it is sent, and nothing is sent when phoneNumber
                // is null.
                phoneNumber?.unmask()?.let {
                    phoneValidationViewModel.validateCode(codeVerify, it)
                }
            }
        }
        // The first countdown starts once all views are wired, so both bottom actions begin
        // locked.
        startCountdown()
    }

    /**
     * The phone entry dialog is built inside safeLet from both listener names and the current
     * number. dismiss() runs whether or not that dialog was shown, and isValidating being true
     * keeps that dismiss from logging out.
     */
    private fun goToInsertPhoneDialog() {
        this.isValidating = true
        activity?.let { activity ->
            val fragmentManager = activity.supportFragmentManager
            safeLet(this.successListenerName, this.cancelListenerName) { successListenerName, cancelListenerName ->
                SMSValidationPhoneInsertDialog.newInstance(phoneNumber, successListenerName, cancelListenerName).let {
                    it.show(fragmentManager, it.tag)
                }
            }
        }
        dismiss()
    }

    /**
     * Cancels any previous timer before creating a new one, so restarts from resend, onUser and
     * setupUi never leave two timers writing to the label. The timer runs for 30 000 ms and ticks
     * every 1 000 ms.
     */
    private fun startCountdown() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(30 * 1000, 1000) {
            // Unlocks the bottom actions: isTicking goes false, the timer label shows the finished
            // text, and the section takes email_button_color.
            override fun onFinish() {
                this@SMSValidationCodeConfirmationDialog.isTicking = false
                view!!.findViewById<Label>(R.id.labelSmsCodeConfirmTimer)?.let {
                    it.text = getString(R.string.label_sms_countdown_finished)
                }
                this@SMSValidationCodeConfirmationDialog.changeBottomSectionColor(R.color.email_button_color)
            }

            // Shows the whole seconds left by integer division, so 12 400 ms remaining gives "12".
            // The formatted string goes through toSpanned before it is set.
            override fun onTick(millisUntilFinished: Long) {
                view!!.findViewById<Label>(R.id.labelSmsCodeConfirmTimer)?.let {
                    val codeTicker = getString(R.string.label_sms_countdown, (millisUntilFinished / 1000).toString()).toSpanned()
                    it.text = codeTicker
                }
            }

        }

        countDownTimer?.start()
    }

    /**
     * Applies the same resolved color to the text of both bottom labels and the tint of both
     * icons, so the resend and change-phone rows always match. Callers pass label_color_light
     * while the actions are locked and email_button_color once they can be used.
     */
    fun changeBottomSectionColor(@ColorRes color: Int) {
        view!!.findViewById<Label>(R.id.labelSmsCodeConfirmResend)?.run {
            setTextColor(ContextCompat.getColor(requireContext(), color))
        }

        view!!.findViewById<Label>(R.id.labelSmsCodeConfirmChangePhone)?.run {
            setTextColor(ContextCompat.getColor(requireContext(), color))
        }

        view!!.findViewById<ImageView>(R.id.imageSmsCodeConfirmChangePhone)?.run {
            setColorFilter(ContextCompat.getColor(requireContext(), color))
        }

        view!!.findViewById<ImageView>(R.id.imageSmsCodeConfirmResend)?.run {
            setColorFilter(ContextCompat.getColor(requireContext(), color))
        }
    }

    /**
     * Only acts when contentIfNotHandled yields an exception. API request errors are sorted into
     * three cases below; any other exception only shows its message.
     */
    private fun onError() = Observer<Event<Exception>> { listEvent ->
        listEvent?.contentIfNotHandled?.let { error ->
            if (error is IoException.ApiRequestError) {
                // Both checks are wrapped so that an ApiRequestError thrown while inspecting the
                // error counts as false rather than escaping the observer.
                val isInvalidCode = try {
                    error.isInvalidCode()
                } catch (e: IoException.ApiRequestError) {
                    false
                }

                val isCodeLimitReached = try {
                    error.isCodeLimitReached()
                } catch (e: IoException.ApiRequestError) {
                    false
                }

                // A reached limit hands over to the limit dialog. Any other API error shows its
                // message, and the block passed to showErrorMessage unlocks resend and
                // change-phone unless the code itself was rejected as invalid.
                if (isCodeLimitReached) {
                    goToCodeLimitReached()
                } else {
                    showErrorMessage(error.getErrorsFromException().message) {
                        if (!isInvalidCode) {
                            this.isTicking = false
                            changeBottomSectionColor(R.color.email_button_color)
                        }
                    }
                }

            } else {
                // When the exception has no message, nothing is shown.
                error.message?.let {
                    showErrorMessage(it)
                }
            }

        }
    }

    /**
     * Shows the limit-reached dialog with the cancel listener name. isValidating is set first so
     * the dismiss below neither logs out nor posts the cancel result here. If the name is null, no
     * dialog opens but the sheet still closes.
     */
    private fun goToCodeLimitReached() {
        this.isValidating = true
        activity?.let {
            val fragmentManager = it.supportFragmentManager
            cancelListenerName?.let {
                SMSValidationErrorCodeLimitReached.newInstance(it).let {
                    it.show(fragmentManager, it.tag)
                }
            }
        }
        dismiss()
    }

    /**
     * Only a true value moves on to success; false and null are ignored and leave the user in this
     * dialog.
     */
    private fun onPhoneValidation() = Observer<Boolean> {
        if (it != null && it) {
            goToSuccess()
        }
    }

    /**
     * Works like goToCodeLimitReached, but shows SMSValidationSuccess with the success listener
     * name.
     */
    private fun goToSuccess() {
        this.isValidating = true
        activity?.let {
            val fragmentManager = it.supportFragmentManager
            successListenerName?.let {
                SMSValidationSuccess.newInstance(it).let {
                    it.show(fragmentManager, it.tag)
                }
            }
        }
        dismiss()
    }

    /**
     * Every emission of user restarts the 30-second countdown, whatever its value.
     */
    private fun onUser() = Observer<User> {
        startCountdown()
    }
}
