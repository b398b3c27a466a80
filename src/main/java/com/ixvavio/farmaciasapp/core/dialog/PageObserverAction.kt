/*
 * Three-argument callback that combines a product, a store and a search-result offer into one
 * SearchOffer and passes it to the owner's view model through sendEventProduct.
 */
package com.ixvavio.farmaciasapp.core.dialog

import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.SearchProduct
import com.ixvavio.farmaciasapp.io.model.SearchResultOffer
import com.ixvavio.farmaciasapp.io.model.Store

import kotlinx.coroutines.Job

internal class PageObserverAction(private val owner: ProductDetailDialog) :
    (SearchProduct, Store, SearchResultOffer) -> Job {
    /**
     * The Job comes straight from the view model, and this class neither joins nor cancels it.
     */
    override fun invoke(safeProduct: SearchProduct, safePharmacy: Store, safeOffer: SearchResultOffer): Job =
        owner.productDetailDialogViewModel.sendEventProduct(SearchOffer(safeOffer, safeProduct, safePharmacy))
}
