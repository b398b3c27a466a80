/*
 * On click, hands offers[index] to the fragment as the chosen related offer, and an element that
 * is not an OfferProduct makes the cast throw.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View
import com.ixvavio.farmaciasapp.io.model.OfferProduct

class RelatedOfferClickListener(private val index : Int, private val fragment : ProductDetailFragment, private val offers: List<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.onRelatedOfferClicked(offers[index] as OfferProduct)
    }
}
