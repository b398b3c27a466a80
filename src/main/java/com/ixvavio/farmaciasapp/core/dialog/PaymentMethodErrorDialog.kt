/*
 * Shows a bottom sheet that explains a payment-method or store incompatibility for a pharmacy and
 * then reports to dismissCallback whether the user chose to close the product. The origin value
 * picks which image and texts replace the layout defaults. The buttons set closeProduct, and
 * onDismiss later passes that value to the callback.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.io.model.SmartAction
import kotlinx.android.synthetic.main.fragment_payment_method_error.view.*

class PaymentMethodErrorDialog(
    private val pharmacyName: String,
    private val origin: String? = null,
    private val dismissCallback: (Boolean) -> Unit
) : BaseBottomSheetDialogFragment() {
    // Stays false if the sheet is closed by a swipe or the back key, and becomes true after the
    // back button or the cart link.
    private var closeProduct: Boolean = false

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int {
        // The show listener is registered while the layout id is requested. If the sheet container
        // cannot be found, the sheet keeps its default state.
        dialog?.setOnShowListener {
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            // Sets the state of the bottom sheet to 'expanded' when shown
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return R.layout.fragment_payment_method_error
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getTheme() = R.style.BottomSheetThemeWhite

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback runs after the base dismissal and receives whatever closeProduct held at
        // that moment.
        dismissCallback(closeProduct)
    }

    private fun setupUI() {
        // "vcStoreIncompatible" hides the cart link and replaces the image, title and description.
        // "storeIncompatible" replaces the image and a description formatted with pharmacyName.
        // Any other value, including null, keeps the layout's defaults.
        if (origin == "vcStoreIncompatible") {
            requireView().labelGoToCart.visibility = View.GONE
            requireView().imageModal.background =
                context?.let { AppCompatResources.getDrawable(it, R.drawable.ic_store_incompatible) }
            requireView().labelModalTitle.text = resources.getString(R.string.vc_store_incompatible)
            requireView().labelModalDescription.text = resources.getString(R.string.vc_store_incompatible_info)
        } else if (origin == "storeIncompatible") {
            requireView().imageModal.background =
                context?.let { AppCompatResources.getDrawable(it, R.drawable.ic_no_payment_method) }
            requireView().labelModalDescription.text =
                resources.getString(R.string.payment_method_error_description, pharmacyName)
        }

        requireView().buttonBack.setOnClickListener {
            closeProduct = true
            dismiss()
        }

        // This opens the home screen with a cart action but does not dismiss the sheet, so the
        // true value reaches the callback only when the sheet is dismissed later.
        requireView().labelGoToCart.setOnClickListener {
            closeProduct = true
            val action = SmartAction("open_user_shopping_cart")
            startActivity(Actions.openHome(requireContext(), action = action, fromNotification = false))
        }
    }
}
