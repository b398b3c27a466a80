package com.ixvavio.farmaciasapp.core.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Store
import java.io.Serializable

/**
 * Shows an address error bottom sheet that names the stores it was given, using plural or singular
 * texts depending on their count. Continue posts CANCEL=false with the same list and marks the
 * sheet confirmed before dismissing. Every other way of closing reaches onDismiss with confirmed
 * still false and posts CANCEL=true instead. Each close path therefore posts a single result under
 * LISTENER.
 */
class ErrorAddressDialog: BaseBottomSheetDialogFragment() {

    private val pharmacies by lazy { arguments?.get("PHARMACIES") as? List<Store> }
    /**
     * Set only by Continue so that onDismiss does not post a cancel result after the continue
     * result.
     */
    private var confirmed = false

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int {
        return R.layout.fragment_error_address
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Covers the Cancel button, back press and any other dismissal that did not go through
        // Continue.
        if (confirmed.not())
            setFragmentResult(LISTENER, bundleOf(
               "CANCEL" to true,
            ))
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
    }

    private fun setupUi() {
        requireView().findViewById<PrimaryButton>(R.id.buttonContinue).setOnClickListener {
            setFragmentResult(LISTENER, bundleOf(
                "CANCEL" to false,
                "PHARMACIES" to pharmacies
            ))
            // This must come before dismiss(), because dismiss leads to onDismiss, which reads
            // this flag.
            confirmed = true
            dismiss()
        }
        requireView().findViewById<PrimaryButton>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }

        // Two or more stores take the plural texts. One store, an empty list or a missing list
        // takes the singular texts.
        if (pharmacies?.size.orZero() > 1) {
            setupUiForPharmacies()
        } else {
            setupUiForPharmacy()
        }
    }

    private fun setupUiForPharmacies() {
        requireView().findViewById<Label>(R.id.labelErrorAddressTitle)
            .setText(getString(R.string.label_this_address_dont_receive_pharmacies))

        requireView().findViewById<Label>(R.id.labelErrorPharmacies)
            .setText(pharmacies?.joinToString(separator = "") { " ${it.name}\n" })

        requireView().findViewById<Label>(R.id.labelMessageBody)
            .setText(getString(R.string.label_case_continue_remove_only_products_pharmacies))
    }

    private fun setupUiForPharmacy() {
        requireView().findViewById<Label>(R.id.labelErrorAddressTitle)
            .setText(getString(R.string.label_this_address_dont_receive_pharmacy))

        // getOrNull keeps an empty or missing list from throwing; the label then gets null.
        requireView().findViewById<Label>(R.id.labelErrorPharmacies)
            .setText(pharmacies?.getOrNull(0)?.name)

        // getText keeps any styling in the string resource, unlike the getString used on the
        // plural path.
        requireView().findViewById<Label>(R.id.labelMessageBody)
            .setText(getText(R.string.label_case_continue_remove_products_pharmacy))
    }

    companion object {
        const val LISTENER = "ErrorAddressDialog_Listener"

        fun newInstance(pharmacies: List<Store>): ErrorAddressDialog {
            return ErrorAddressDialog().apply {
                // The cast stores the list as Serializable. The reading side uses as?, so a value
                // of another type reads back as null.
                arguments = bundleOf("PHARMACIES" to pharmacies as Serializable)
            }
        }
    }
}
