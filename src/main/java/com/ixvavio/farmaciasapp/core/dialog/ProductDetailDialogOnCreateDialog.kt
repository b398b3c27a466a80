/*
 * Bottom sheet dialog bound to a ProductDetailDialog. Its back press goes to the view model's page
 * stack and does not close the dialog directly.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.content.Context

import com.google.android.material.bottomsheet.BottomSheetDialog

class ProductDetailDialogOnCreateDialog internal constructor(
    private val owner: ProductDetailDialog,
    context: Context,
    theme: Int
) : BottomSheetDialog(context, theme) {
    override fun onBackPressed() {
        // The default back behaviour is not called. The view model gets an OnBackPressedAction
        // that dismisses this dialog when invoked.
        owner.productDetailDialogViewModel.popPagesStack(
            owner.requireContext(),
            OnBackPressedAction(this)
        )
    }
}
