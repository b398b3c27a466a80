/*
 * Carries a single Address from newInstance's arguments to the delete button. Pressing the button
 * posts the address as a fragment result under LISTENER and closes the sheet. The caller must
 * listen for LISTENER before the sheet is shown in order to receive it.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.io.model.Address

/**
 * Bottom sheet opened from a saved address's edit icon. Confirming hands the address back under
 * LISTENER (key "USER_ADDRESS"), where LocationsLoggedFragment deletes it unless it is the current
 * delivery address.
 */
class EditOrDeleteAddressDialog : BottomSheetDialogFragment() {

    /**
     * Read lazily from arguments; without newInstance this is null, and the button then only
     * dismisses the sheet.
     */
    private val userAddress: Address? by lazy { arguments?.get("USER_ADDRESS") as? Address }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the style applies to it.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_edit_or_delete_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<PrimaryButton>(R.id.buttonDeleteAddress).setOnClickListener {
            // The result is posted before dismiss, so the listener receives it even though the
            // sheet is closing.
            userAddress?.let { setFragmentResult(LISTENER, bundleOf("USER_ADDRESS" to it)) }
            dismiss()
        }
    }

    companion object {
        const val LISTENER = "EditOrDeleteAddressDialog_Listener"

        /**
         * Putting the address in arguments lets it survive the fragment being recreated.
         */
        fun newInstance(userAddress: Address) = EditOrDeleteAddressDialog().apply {
            arguments = bundleOf("USER_ADDRESS" to userAddress)
        }
    }
}
