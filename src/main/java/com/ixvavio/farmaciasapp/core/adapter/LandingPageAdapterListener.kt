/*
 * Declares callbacks for landing-page events: adding or opening products, ordering pharmacies,
 * actions, loading stores, favourites, cart quantities and pharmacy taps.
 */
package com.ixvavio.farmaciasapp.core.adapter

import com.ixvavio.farmaciasapp.io.model.LandingPageType
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store

interface LandingPageAdapterListener {
    fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String?)

    fun onOrderPharmaciesClicked()

    /**
     * type is nullable, so an action can be reported without a landing-page type.
     */
    fun onActionClicked(action: SmartAction, type: LandingPageType?, itemName: String?)

    fun initStores(params: String?)

    fun onProductClicked(product: SearchOffer, displayName: String?)

    fun onFavoriteChanged(favorite: Boolean, storeId: Long)

    fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int)

    fun onPharmacyClicked(store: Store)
}
