/*
 * Shows a bottom sheet that renames one payment card, whose id comes from the CARD_ID argument set
 * by newInstance. Observers on the shared WalletViewModel state are registered in onCreate, and
 * the cancel and save click handlers are wired in onViewCreated. Saving sends the new text and the
 * card id to updatePaymentCard. When the state's changed value emits, the dialog posts an empty
 * result under LISTENER, then dismisses itself.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.wallet.R
import com.ixvavio.farmaciasapp.wallet.viewModel.WalletViewModel

class EditCardNameDialog : BaseBottomSheetDialogFragment() {

    private val walletViewModel: WalletViewModel by viewModels()
    /**
     * Read once, on first access; it becomes null if the argument is absent or not a String.
     */
    private val cardId by lazy { arguments?.get("CARD_ID") as? String }

    override fun getTheme() = com.ixvavio.farmaciasapp.core.R.style.BottomSheetThemeWhite

    override fun onCreateBaseView(savedInstanceState: Bundle?) = R.layout.dialog_edit_card_name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
    }

    private fun setupUi() {
        requireView().findViewById<Label>(R.id.labelCancel).setOnClickListener { dismiss() }
        requireView().findViewById<PrimaryButton>(R.id.buttonChangeTitle).setOnClickListener {
            // An empty field only shows an error and sends no request; text made only of spaces is
            // not empty, so it is sent.
            if (requireView().findViewById<EditText>(R.id.editTextNewTitle).getText().isEmpty()) {
                requireView().findViewById<EditText>(R.id.editTextNewTitle).setError(getString(R.string.error_empty_field))
            } else {
                // With a null card id the click does nothing, with no error shown.
                cardId?.let { cId ->
                    walletViewModel.updatePaymentCard(
                        cId,
                        requireView().findViewById<EditText>(R.id.editTextNewTitle).getText()
                    )
                }
            }
        }
    }

    private fun setupViewModel() {
        // The fragment itself is the lifecycle owner, so these observers live for the whole
        // fragment, not per view, and are added once.
        walletViewModel.state.exception.observe(this, errorObserver(this))

        walletViewModel.state.loading.observe(
            this,
            loadingObserver(this, R.id.loading_view)
        )

        // The result bundle is empty, so a listener only learns that a rename happened, not the
        // new name; the dismiss is posted 100 ms later on the main thread.
        walletViewModel.state.changed.observe(this, Observer {
            setFragmentResult(LISTENER, bundleOf())
            Handler(Looper.getMainLooper()).postDelayed({
                dismiss()
            }, 100)
        })
    }

    companion object {
        const val LISTENER = "EditCardNameDialog_Listener"

        fun newInstance(cardId: String?) =
            EditCardNameDialog().apply {
                // A null cardId is still stored under the key.
                arguments = bundleOf("CARD_ID" to cardId)
            }
    }
}
