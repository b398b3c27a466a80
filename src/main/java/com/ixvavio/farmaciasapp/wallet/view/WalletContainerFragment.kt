/*
 * Wraps the wallet layout in a bottom sheet dialog that opens fully expanded. In onCreate it
 * applies DialogStyle and copies its own arguments into the host activity's intent extras.
 * newInstance packs the selected card id, credit payment and two flags into those arguments.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.io.model.CreditPayment
import com.ixvavio.farmaciasapp.wallet.R

class WalletContainerFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wallet_container, container, false)
        // The listener runs each time the dialog is shown; if the fragment has no dialog, no
        // listener is set and the sheet keeps its default state.
        dialog?.setOnShowListener {
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            // expand the bottom sheet fully
            bottomSheet?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null means the base class gets no saved bundle to restore from, even after
        // recreation.
        super.onCreate(null)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        // pass this fragment's arguments on to the host activity's intent
        activity?.intent = activity?.intent?.apply {
            arguments?.let { putExtras(it) }
        }
    }

    fun dismissBottomSheet() {
        dismiss()
    }

    companion object {
        const val LISTENER = "WalletDialog_Listener"
        const val CARD_ADDED = "CARD_ADDED"

        /**
         * Every key is always written, including nulls and false flags; bundleOf throws at runtime
         * if CreditPayment is a type a Bundle cannot hold.
         */
        fun newInstance(selectedCardId: String? = null, creditPayment: CreditPayment? = null, receiveCallback: Boolean = false, addCard: Boolean = false) =
            WalletContainerFragment().apply {
                arguments = bundleOf("SELECTED_CARD_ID" to selectedCardId,
                    "CREDIT_PAYMENT" to creditPayment,
                    "RECEIVE_CALLBACK" to receiveCallback,
                    "ADD_CARD" to addCard)
            }
    }
}
