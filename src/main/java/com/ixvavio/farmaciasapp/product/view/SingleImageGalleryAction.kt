/*
 * Opens the gallery screen for a product with one picture, passing a one-item list holding its
 * full-size image and the wheel's current index.
 */
package com.ixvavio.farmaciasapp.product.view

import android.content.Intent
import android.os.Bundle
import com.ixvavio.farmaciasapp.core.ui.ImageWheel
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.product.R

class SingleImageGalleryAction(private val observer : ProductObserver<*>, private val product : OfferProduct) : () -> Unit {
    override fun invoke() {
        val bundle = Bundle()
        // A null fullSize becomes an empty string, so the list always holds exactly one entry.
        bundle.putSerializable("IMAGES", arrayListOf(product.picture.fullSize ?: ""))
        // The index is read from the wheel as it is and is not clamped to the one-item list.
        bundle.putInt("INDEX", observer.fragment.requireView().findViewById<ImageWheel>(R.id.productImageWheel).currentIndex)
        val intent = Intent(observer.fragment.context, ImageGalleryActivity::class.java)
        intent.putExtras(bundle)
        observer.fragment.startActivity(intent)
    }
}
