/*
 * On click, asks the view model to load the warehouse's pharmacy by id, passing a callback that
 * opens that pharmacy's action once it arrives.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View
import android.widget.LinearLayout

class LayoutWarehousePharmacyClickListener(private val layout: LinearLayout, private val warehouse : ProductDetailFragment.PharmacyWarehouses, val observer : ProductObserver<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = observer.fragment.context
        // A detached fragment has no context, and the callback needs one, so no request is made in
        // that case.
        if (context != null) {
            observer.fragment.productDetailViewModel.getPharmacy(
                warehouse.pharmacy.id,
                LayoutWarehousePharmacyActionFunction(context, this)
            )
        }
    }
}
