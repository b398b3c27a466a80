/*
 * Shows a bottom sheet after the SMS code limit is reached. However the sheet closes, it logs out
 * through its own PhoneValidationViewModel. If newInstance supplied a listener key, it also posts
 * an empty fragment result under that key. Errors and loading from that view model are shown while
 * the sheet is open.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.viewModel.PhoneValidationViewModel
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.getErrorsFromException
import com.ixvavio.farmaciasapp.signIn.R

class SMSValidationErrorCodeLimitReached : BottomSheetDialogFragment() {

    /**
     * Lazily read from arguments. It is null when the fragment has no arguments or the stored
     * value is not a String.
     */
    private val cancelListenerName: String? by lazy {
        arguments?.get("CANCEL_LISTENER") as? String
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sms_error_code_limit_reached, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style applies when the dialog is built afterwards.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
        setupViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Closing only dismisses the sheet; the logout and the result happen in onDismiss.
        view!!.findViewById<PrimaryButton>(R.id.buttonClose).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // onDismiss runs for any dismissal, so the button and other ways of closing the sheet all
        // take this path.
        phoneValidationViewModel.logout()
        // The bundle is empty: the listener learns only that the sheet closed, keyed by its name.
        cancelListenerName?.let { setFragmentResult(it, bundleOf()) }
        super.onDismiss(dialog)
    }

    private lateinit var phoneValidationViewModel: PhoneValidationViewModel

    private fun setupViewModel(){
        // Scoped to this fragment, so this instance is separate from the view models of other
        // screens.
        phoneValidationViewModel = ViewModelProviders.of(this).get(PhoneValidationViewModel::class.java)
        phoneValidationViewModel.state.exception.observe(this) { e -> onError(e) }
        phoneValidationViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
    }

    private fun onError(e: Event<out Exception>) {
        // Only content not yet marked handled is shown.
        e.contentIfNotHandled?.let { error ->
            if (error is IoException.ApiRequestError) {
                showErrorMessage(error.getErrorsFromException().message)
            } else {
                error.message?.let {
                    showErrorMessage(it)
                }
            }
        }
    }

    companion object {
        /**
         * The key is stored under "CANCEL_LISTENER", the same key cancelListenerName reads back.
         */
        fun newInstance(cancelListenerName: String) = SMSValidationErrorCodeLimitReached().apply {
            arguments = bundleOf("CANCEL_LISTENER" to cancelListenerName)
        }
    }
}
