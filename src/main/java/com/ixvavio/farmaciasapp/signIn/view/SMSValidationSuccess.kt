/*
 * Shows a bottom-sheet dialog whose close button dismisses it. Whenever the dialog is dismissed,
 * it posts an empty fragment result under the key passed to newInstance, so the fragment that
 * opened it can react. While it is shown, it also gets a PhoneValidationViewModel scoped to itself
 * and reflects that model's loading and exception state.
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
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.viewModel.PhoneValidationViewModel
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.getErrorsFromException
import com.ixvavio.farmaciasapp.signIn.R

class SMSValidationSuccess : BottomSheetDialogFragment() {
    private lateinit var phoneValidationViewModel: PhoneValidationViewModel
    /**
     * This is read lazily from the arguments. It is null if the fragment was built without
     * newInstance or the argument is not a String, and in that case dismissal posts no result.
     */
    private val successListenerName: String? by lazy { arguments?.get("SUCCESS_LISTENER") as? String }

    companion object {
        /**
         * The result key is stored in the arguments bundle rather than a field, so the framework
         * restores it when the fragment is recreated.
         */
        fun newInstance(successListenerName: String): SMSValidationSuccess = SMSValidationSuccess().apply {
            arguments = bundleOf("SUCCESS_LISTENER" to successListenerName)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sms_success, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, so it belongs in onCreate and
        // not in onViewCreated.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)

        setupViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PrimaryButton>(R.id.buttonClose).setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // onDismiss runs for the close button and for any other way the dialog is dismissed, so
        // the caller gets the result on every path. The bundle is empty: the key alone is the
        // signal.
        successListenerName?.let { setFragmentResult(it, bundleOf()) }
        super.onDismiss(dialog)
    }

    private fun setupViewModel() {
        // ViewModelProviders.of(this) scopes the model to this dialog, so another fragment does
        // not get the same instance through this call.
        phoneValidationViewModel = ViewModelProviders.of(this).get(PhoneValidationViewModel::class.java)
        // The observers are registered in onCreate with the fragment as lifecycle owner, because
        // no view exists yet at that point.
        phoneValidationViewModel.state.exception.observe(this, Observer { onError(it) })
        phoneValidationViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
    }

    private fun onError(e: Event<Exception>) {
        // Only content that has not been handled yet is shown; a null result skips the message
        // entirely.
        e.getContentIfNotHandled()?.let {
            // API request errors take their text from getErrorsFromException. Other exceptions use
            // their own message, which may be null, and then nothing is shown.
            val errorMessage = when(it) {
                is IoException.ApiRequestError -> it.getErrorsFromException().message
                else -> it.message
            }
            errorMessage?.let { message -> showErrorMessage(message) }
        }
    }

}
