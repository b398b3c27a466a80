/*
 * Callback that runs virtualStock, then opens home or broadcasts the see-shopping-cart intent, and
 * in both cases ends by dismissing the owner dialog.
 */
package com.ixvavio.farmaciasapp.core.dialog

import com.ixvavio.farmaciasapp.actions.Actions

internal class SetupOfferAction(private val owner: ProductDetailDialog) : () -> Unit {
    override fun invoke() {
        owner.virtualStock()
        // Comparing with true sends both null and false to the broadcast branch.
        if (owner.openBySearchList == true) {
            owner.openHome()
        } else {
            // With no attached activity, no broadcast is sent, but the dialog is still dismissed.
            owner.activity?.sendBroadcast(Actions.seeShoppingCart(owner.requireContext()))
        }
        owner.dismiss()
    }
}
