/*
 * Shows a bottom sheet with a close button and a contact-us label whose text is converted with
 * toSpanned. Every dismissal, whether by the button or otherwise, calls logout on
 * PhoneValidationViewModel. If the caller gave a listener name, the dismissal then posts an empty
 * fragment result under that name. The view model is wired in onCreate, and its exception and
 * loading streams drive error messages and the loading view. Callers should build the dialog
 * through newInstance so the listener name is in its arguments.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.viewModel.PhoneValidationViewModel
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.getErrorsFromException
import com.ixvavio.farmaciasapp.signIn.R

class SMSValidationErrorPhoneActiveInOtherUserDialog : BottomSheetDialogFragment() {

    companion object {

        /**
         * The given name becomes the request key used in onDismiss. A dialog created another way
         * has no arguments, so it never posts a result.
         */
        fun newInstance(cancelListenerName: String): SMSValidationErrorPhoneActiveInOtherUserDialog =
            SMSValidationErrorPhoneActiveInOtherUserDialog().apply {
                arguments = bundleOf(
                    "CANCEL_LISTENER" to cancelListenerName
                )
            }
    }

    private lateinit var phoneValidationViewModel: PhoneValidationViewModel

    /**
     * The value is read once, on first use. The safe cast gives null when the argument is missing
     * or is not a String.
     */
    private val cancelListenerName: String? by lazy {
        arguments?.get("CANCEL_LISTENER") as? String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.fragment_sms_error_phone_already_associated,
            container,
            false
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // The lateinit view model must be set here, before onDismiss can reach it.
        setupViewModel()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<PrimaryButton>(R.id.buttonClose)
            .setOnClickListener {
                // Dismissing goes through onDismiss, so the button runs the same logout and result
                // path as any other close.
                dismiss()
            }

        view.findViewById<Label>(R.id.labelSMSErrorPhoneAlreadyAssociatedContactUs)
            .text = getString(R.string.label_phone_sms_error_phone_already_associated_contact_us).toSpanned()
    }

    override fun onDismiss(dialog: DialogInterface) {
        phoneValidationViewModel.logout()
        cancelListenerName?.let {
            // The bundle is empty, so the request key alone is the signal.
            setFragmentResult(
                fragment = this,
                requestKey = it,
                result = bundleOf()
            )
        }
        super.onDismiss(dialog)
    }

    private fun setupViewModel() {
        phoneValidationViewModel = ViewModelProviders.of(this).get(PhoneValidationViewModel::class.java)
        phoneValidationViewModel.state.exception.observe(this, this::onError)
        phoneValidationViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
    }

    private fun onError(e: Event<Exception>) {
        // When getContentIfNotHandled returns null, no message is shown.
        e.getContentIfNotHandled()?.let {
            when (it) {
                is IoException.ApiRequestError -> {
                    // API request errors show the message built by getErrorsFromException. Other
                    // exceptions show their own message and are skipped when it is null.
                    this@SMSValidationErrorPhoneActiveInOtherUserDialog.showErrorMessage(
                        it.getErrorsFromException().message
                    )
                }
                else -> {
                    it.message?.let { message ->
                        this@SMSValidationErrorPhoneActiveInOtherUserDialog.showErrorMessage(message)
                    }
                }
            }
        }
    }
}
