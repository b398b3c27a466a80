/*
 * Forwards invoke to the wrapped callback; when that callback is null, invoking does nothing.
 */
package com.ixvavio.farmaciasapp.search.view

class SearchItemOrPharmacySecondCallback(
    private val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        callback?.invoke()
    }
}
