/*
 * On click, requests the warehouse's pharmacy by id from the view model, with a callback that
 * opens that pharmacy's action.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View

class WarehousePharmacyClickListener(private val warehouse : ProductDetailFragment.PharmacyWarehouses, val observer : ProductObserver<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = observer.fragment.context
        // A detached fragment has no context, so no request is made.
        if (context != null) {
            observer.fragment.productDetailViewModel.getPharmacy(
                warehouse.pharmacy.id,
                WarehousePharmacyActionFunction(context, this)
            )
        }
    }
}
