/*
 * Shared no-argument callback object; invoking it has no effect at all.
 */
package com.ixvavio.farmaciasapp.core.dialog

internal object AddOfferInShippingAction : () -> Unit {
    override fun invoke() {
        //no-op
    }
}
