/*
 * No-argument callback that forwards each call to the owner's notifyCartChanged.
 */
package com.ixvavio.farmaciasapp.core.dialog

internal class QuantitySelectorAction(private val owner: ProductDetailDialog) : () -> Unit {
    override fun invoke() {
        owner.notifyCartChanged()
    }
}
