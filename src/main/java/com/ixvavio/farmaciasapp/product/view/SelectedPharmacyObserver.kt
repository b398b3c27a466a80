/*
 * Reacts to each selected-pharmacy value by loading its medium picture into the pharmacy image and
 * binding the name link and the see-more button to listeners that open the pharmacy's action. A
 * null value leaves the views as they were.
 */
package com.ixvavio.farmaciasapp.product.view

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.product.R
import com.squareup.picasso.Picasso

class SelectedPharmacyObserver(val fragment: ProductDetailFragment) : Observer<Pharmacy?> {
    override fun onChanged(pharmacy: Pharmacy?) {
        pharmacy?.let {
            // Picasso loads the image asynchronously, but requireView throws right away if the
            // fragment's view is gone when a value arrives.
            Picasso.get().load(pharmacy.picture?.mediumSize).into(fragment.requireView().findViewById<ImageView>(R.id.imageProductDetailPharmacy))

            fragment.requireView().findViewById<TextLink>(R.id.linkPharmacyName).setOnClickListener(PharmacyNameLinkClickListener(pharmacy, this))
            fragment.requireView().findViewById<TextLink>(R.id.buttonSeeMoreRelatedProducts).setOnClickListener(SeeMoreRelatedClickListener(pharmacy, this))
        }
    }
}
