/*
 * Builds the navigation action from the pharmacy screen to the map screen. The companion factory
 * returns a private data class through the NavDirections interface, and a NavController reads its
 * actionId and arguments. The Bundle keys written here must match the ones
 * PharmacyMapFragmentArgs.fromBundle reads.
 */
package com.ixvavio.farmaciasapp.pharmacy.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.pharmacy.R

class PharmacyFragmentDirections private constructor() {
    private data class ActionPharmacyFragmentToPharmacyMapFragment2(
            val pharmacyName: String,
            val pharmacyAddress: String,
            val lat: Float,
            val lng: Float
    ) : NavDirections {
        override val actionId: Int = R.id.action_pharmacyFragment_to_pharmacyMapFragment2

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("pharmacyName", this.pharmacyName)
            result.putString("pharmacyAddress", this.pharmacyAddress)
            result.putFloat("lat", this.lat)
            result.putFloat("lng", this.lng)
            return result
        }
    }

    companion object {
        fun actionPharmacyFragmentToPharmacyMapFragment2(
                pharmacyName: String,
                pharmacyAddress: String,
                lat: Float,
                lng: Float
        ): NavDirections =
                ActionPharmacyFragmentToPharmacyMapFragment2(pharmacyName, pharmacyAddress, lat, lng)
    }
}
