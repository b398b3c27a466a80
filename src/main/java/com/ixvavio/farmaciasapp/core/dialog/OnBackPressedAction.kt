/*
 * Callback that dismisses the given bottom sheet dialog each time it is invoked.
 */
package com.ixvavio.farmaciasapp.core.dialog

internal class OnBackPressedAction(private val owner: ProductDetailDialogOnCreateDialog) : () -> Unit {
    override fun invoke() {
        owner.dismiss()
    }
}
