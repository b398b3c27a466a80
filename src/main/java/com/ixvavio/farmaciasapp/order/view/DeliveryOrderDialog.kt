/*
 * Shows a bottom sheet telling the user that an order from the pharmacy named in the arguments was
 * delivered. Continue posts an empty result under LISTENER and then dismisses, while Cancel only
 * dismisses. As a result, the listener hears only about Continue.
 */
package com.ixvavio.farmaciasapp.order.view

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.order.R

class DeliveryOrderDialog : BaseBottomSheetDialogFragment() {

    companion object {
        private const val PHARMACY_NAME_KEY = "PHARMACY_NAME"
        const val LISTENER = "DeliveryOrderDialog_Listener"

        fun newInstance(pharmacyName: String): DeliveryOrderDialog {
            val instance = DeliveryOrderDialog()
            instance.arguments = bundleOf(PHARMACY_NAME_KEY to pharmacyName)
            return instance
        }
    }

    /**
     * This is null when the argument is missing, and the message is then formatted with null.
     */
    private val pharmacyName: String? by lazy {
        arguments?.get(PHARMACY_NAME_KEY) as? String
    }

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int = R.layout.fragment_delivery_order

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Label>(R.id.labelMessageBody).text = getString(R.string.label_order_delivered_overview, pharmacyName)
        requireView().findViewById<PrimaryButton>(R.id.buttonCancel).setOnClickListener { dismiss() }
        requireView().findViewById<PrimaryButton>(R.id.buttonContinue).setOnClickListener {
            // The bundle is empty, so receiving anything under LISTENER is itself the signal that
            // the user chose Continue.
            setFragmentResult(LISTENER, bundleOf())
            dismiss()
        }
    }

}
