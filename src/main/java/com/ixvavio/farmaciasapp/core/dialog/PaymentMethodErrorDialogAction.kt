/*
 * Boolean callback: true hides the product scroll view and dismisses the owner dialog, while false
 * shows the scroll view again and asks the view model to reload the shopping cart.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.view.View

import androidx.core.widget.NestedScrollView

import com.ixvavio.farmaciasapp.core.R

internal class PaymentMethodErrorDialogAction(private val owner: ProductDetailDialog) : (Boolean) -> Unit {
    override fun invoke(dismissDialog: Boolean) {
        // The owner's view must exist because view!! throws otherwise. A missing scrollProduct
        // view is skipped.
        owner.view!!.findViewById<NestedScrollView>(R.id.scrollProduct)?.visibility =
            if (dismissDialog) View.GONE else View.VISIBLE

        if (dismissDialog) {
            owner.dismiss()
        } else {
            owner.productDetailDialogViewModel.getShoppingCart()
        }
    }
}
