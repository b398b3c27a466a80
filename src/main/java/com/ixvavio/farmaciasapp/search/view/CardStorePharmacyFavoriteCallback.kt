/*
 * Adapts a favourite toggle to the fragment, passing the new flag together with the pharmacy id it
 * was built with.
 */
package com.ixvavio.farmaciasapp.search.view

class CardStorePharmacyFavoriteCallback(
    private val fragment: SearchResultsFragment,
    private val id: Long
) : (Boolean) -> Unit {
    override fun invoke(isFavorite: Boolean) =
        fragment.onFavoritePharmacyChanged(isFavorite, id)
}
