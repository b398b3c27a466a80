/*
 * Opens the image gallery screen with the product's image list and the index the image wheel shows
 * now, so the gallery starts on the image the user was viewing.
 */
package com.ixvavio.farmaciasapp.product.view

import android.content.Intent
import android.os.Bundle
import com.ixvavio.farmaciasapp.core.ui.ImageWheel
import com.ixvavio.farmaciasapp.product.R
import kotlin.jvm.internal.Ref

class ImagesGalleryAction(private val observer : ProductObserver<*>, private val images : Ref.ObjectRef<*>) : () -> Unit{
    override fun invoke() {
        val bundle = Bundle()
        // The ref must hold a java.util.ArrayList when this runs, or the cast throws
        // ClassCastException.
        bundle.putSerializable("IMAGES", images.element as java.util.ArrayList<*>)
        // requireView throws if the fragment has no view at the moment of the click.
        bundle.putInt("INDEX", observer.fragment.requireView().findViewById<ImageWheel>(R.id.productImageWheel).currentIndex)

        val intent = Intent(observer.fragment.context, ImageGalleryActivity::class.java)
        intent.putExtras(bundle)
        observer.fragment.startActivity(intent)
    }
}
