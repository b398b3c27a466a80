/*
 * When invoked, calls getShoppingCart on the fragment's searchViewModel and does not use the
 * boolean argument.
 */
package com.ixvavio.farmaciasapp.search.view

class PaymentMethodErrorDialogCallback(
    private val fragment: SearchResultsFragment
) : (Boolean) -> Unit {
    override fun invoke(isSoloExpired: Boolean) =
        fragment.searchViewModel.getShoppingCart().run { }
}
