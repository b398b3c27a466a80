/*
 * Shows a bottom sheet that collects a phone number, checks its format and asks
 * PhoneValidationViewModel to start SMS validation for the unmasked number. The view model's user,
 * exception and loading LiveData drive what happens next. A user result opens
 * SMSValidationCodeConfirmationDialog with the typed phone. An error saying the phone is active
 * for another user opens SMSValidationErrorPhoneActiveInOtherUserDialog, and any other error shows
 * its message. The goneToNextDialog flag, set before each hand-off, decides in onDismiss whether
 * closing counts as a cancel, which logs out and posts an empty result under the cancel listener
 * name.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.utils.isValidPhone
import com.ixvavio.farmaciasapp.core.viewModel.PhoneValidationViewModel
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.isPhoneNumberActiveInOtherUser
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.util.unmask
import com.ixvavio.farmaciasapp.signIn.R
import kotlinx.android.synthetic.main.fragment_sms_phone_insert.*

class SMSValidationPhoneInsertDialog : BottomSheetDialogFragment() {

    private lateinit var phoneValidationViewModel: PhoneValidationViewModel

    // Read lazily from the arguments; "as? String" gives null when the key is missing or holds
    // another type.
    private val phoneNumber by lazy {
        arguments?.get("PHONE_NUMBER") as? String
    }
    private val cancelListenerName by lazy {
        arguments?.get("CANCEL_LISTENER") as? String
    }
    private val successListenerName by lazy {
        arguments?.get("SUCCESS_LISTENER") as? String
    }

    // True only while handing off to another dialog, so onDismiss skips logout and the cancel
    // result; onResume resets it to false.
    var goneToNextDialog = false

    // Keeps the masked text the user confirmed, which is passed to the code confirmation dialog,
    // while the view model receives the unmasked form.
    var currentPhone: String = ""

    companion object {
        fun newInstance(
            phoneNumber: String?,
            successListenerName: String,
            cancelListenerName: String
        ) =
            SMSValidationPhoneInsertDialog().apply {
                arguments = bundleOf(
                    "PHONE_NUMBER" to phoneNumber,
                    "SUCCESS_LISTENER" to successListenerName,
                    "CANCEL_LISTENER" to cancelListenerName
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.fragment_sms_phone_insert, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate so the style is set before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        setupViewModel()
    }

    override fun onResume() {
        goneToNextDialog = false
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Back press, an outside tap and the cancel button all reach this branch, because only the
        // hand-off paths set the flag first.
        if (!goneToNextDialog) {
            phoneValidationViewModel.logout()
            cancelListenerName?.let {
                setFragmentResult(it, bundleOf())
            }
        }

        super.onDismiss(dialog)
    }

    private fun setupViewModel() {
        phoneValidationViewModel = ViewModelProviders.of(this).get(
            PhoneValidationViewModel::class.java
        )
        // Observers are bound to the fragment itself, not its view, since they are registered in
        // onCreate before any view exists.
        phoneValidationViewModel.state.user.observe(this, onUser())
        phoneValidationViewModel.state.exception.observe(this, onError())

        phoneValidationViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
    }

    private fun onUser() = Observer<User> { user ->
        goneToNextDialog = true
        this.activity?.supportFragmentManager?.let {
            // The next dialog is shown only when safeLet yields both listener names, yet this
            // dialog is dismissed either way.
            safeLet(successListenerName, cancelListenerName) { successListenerName, cancelListenerName ->
                SMSValidationCodeConfirmationDialog.newInstance(currentPhone, successListenerName, cancelListenerName).apply {
                    show(it, tag)
                }
            }
        }
        this.dismiss()
    }

    private fun setupUi() {
        // Editing clears any error left by a failed confirm.
        editTextSmsPhoneInsert.addAfterTextChanged {
            editTextSmsPhoneInsert.setText(it, false)
            editTextSmsPhoneInsert.setError(null)
        }

        // Prefills the number passed to newInstance, which may be null.
        editTextSmsPhoneInsert.setText(phoneNumber)

        editTextSmsPhoneInsert.setOnFocusChangeListener { _, hasFocus ->
            editTextSmsPhoneInsert.innerEditText.hint = if (hasFocus) getString(R.string.hint_phone_mask) else null
        }

        buttonSMSPhoneInsertCancel.setOnClickListener {
            // Cleared explicitly so this dismissal is treated as a cancel.
            goneToNextDialog = false
            dismiss()
        }

        buttonSMSPhoneInsertConfirm.setOnClickListener {
            // Validation runs on the masked text, and unmask is applied only to the request.
            val validPhone = editTextSmsPhoneInsert.text.isValidPhone()

            if (validPhone) {
                currentPhone = editTextSmsPhoneInsert.text
                phoneValidationViewModel.askPhoneValidation(currentPhone.unmask())
            } else editTextSmsPhoneInsert.setError(context?.getString(R.string.error_user_phone_invalid))

        }
    }

    // Errors arrive wrapped in Event, and only the content returned by getContentIfNotHandled is
    // acted on.
    private fun onError() = Observer<Event<Exception>?> { event ->
        event?.getContentIfNotHandled()?.let { exception ->
            when (exception) {
                is IoException.ApiRequestError -> {
                    // If isPhoneNumberActiveInOtherUser throws ApiRequestError, the catch falls
                    // back to showing the original exception's message.
                    try {
                        if (exception.isPhoneNumberActiveInOtherUser()) {
                            goneToNextDialog = true
                            this.activity?.supportFragmentManager?.let {
                                // Only the cancel listener name is passed on, so the success
                                // listener is not reached along this path.
                                cancelListenerName?.let { cancelListenerName ->
                                    SMSValidationErrorPhoneActiveInOtherUserDialog.newInstance(cancelListenerName).apply {
                                        show(it, tag)
                                    }
                                }
                            }
                            this.dismiss()
                        } else exception.message?.let {
                            this.showErrorMessage(it)
                        }
                    } catch (e: IoException.ApiRequestError) {
                        exception.message?.let {
                            this.showErrorMessage(it)
                        }
                    }
                }

                else -> exception.message?.let { this.showErrorMessage(it) }
            }
        }
    }


}
