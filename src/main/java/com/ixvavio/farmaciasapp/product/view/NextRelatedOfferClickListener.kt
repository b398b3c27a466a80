/*
 * On click, hands the offer just after index to the fragment, and that element must be an
 * OfferProduct.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View
import com.ixvavio.farmaciasapp.io.model.OfferProduct

class NextRelatedOfferClickListener(private val index : Int, private val fragment : ProductDetailFragment, private val offers : List<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        // For index 2 this opens offers[3], and an index+1 past the end throws.
        fragment.onRelatedOfferClicked(offers[index+1] as OfferProduct)
    }
}
