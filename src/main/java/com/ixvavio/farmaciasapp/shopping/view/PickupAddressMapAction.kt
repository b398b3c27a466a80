/*
 * Opens a chooser of apps that can view a geo URI built from the pickup store's coordinates, and
 * launches it from the given PaymentsFragment.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.content.Intent
import android.net.Uri
import com.ixvavio.farmaciasapp.io.model.StoreAddress

internal class PickupAddressMapAction(
    private val address: StoreAddress?,
    private val fragment: PaymentsFragment
) : () -> Unit {

    override fun invoke() {
        val latitude = address?.lat
        val longitude = address?.lng
        // A geo URI with position 0,0 and a q query asks map apps to search for the coordinates,
        // for example geo:0,0?q=1.5,2.5.
        val urlString = "geo:0,0?q=${latitude},${longitude}"
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
        fragment.startActivity(Intent.createChooser(mapIntent, ""))
    }
}
