/*
 * Callbacks for removing a store's offer or opening a store, keyed by pharmacy and offer ids.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

interface AdapterStoreListener {
    fun onRemoveStore(productId: Long, offerId: Long)
    fun onStoreClick(
        pharmacyId: Long,
        itemQnt: Int,
        productId: Long,
        offerId: Long,
        virtualStock: Boolean
    )
}
