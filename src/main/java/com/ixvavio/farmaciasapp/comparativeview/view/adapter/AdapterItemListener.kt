/*
 * Callbacks a product row raises when its quantity changes or its add button is pressed for a
 * pharmacy offer.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import com.ixvavio.farmaciasapp.io.model.ProductShopping

interface AdapterItemListener {
    fun onChangeItemQuantity(product: ProductShopping, pharmacyId: Long, quantity: Int)
    fun onAddProductClicked(
        productId: Long,
        offerId: Long,
        pharmacyId: Long,
        virtualStock: Boolean,
        storeName: String
    )
}
