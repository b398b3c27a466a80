/*
 * Holds the map screen's four arguments and converts them to and from a Bundle. toBundle writes
 * all four under fixed keys. fromBundle checks them in the order name, address, lat, lng. It
 * throws IllegalArgumentException at the first key that is missing, or at a string that reads back
 * as null.
 */
package com.ixvavio.farmaciasapp.pharmacy.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class PharmacyMapFragmentArgs(
        val pharmacyName: String,
        val pharmacyAddress: String,
        val lat: Float,
        val lng: Float
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("pharmacyName", this.pharmacyName)
        result.putString("pharmacyAddress", this.pharmacyAddress)
        result.putFloat("lat", this.lat)
        result.putFloat("lng", this.lng)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle):
                PharmacyMapFragmentArgs {
            // Sets the loader the Bundle uses to unparcel its contents before any value is read.
            bundle.setClassLoader(PharmacyMapFragmentArgs::class.java.classLoader)
            val __pharmacyName : String?
            if (bundle.containsKey("pharmacyName")) {
                __pharmacyName = bundle.getString("pharmacyName")
                // containsKey can be true while getString returns null, for example after
                // putString("pharmacyName", null). So the null check is needed as well as the key
                // check.
                if (__pharmacyName == null) {
                    throw IllegalArgumentException("Argument \"pharmacyName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"pharmacyName\" is missing and does not have an android:defaultValue")
            }
            val __pharmacyAddress : String?
            if (bundle.containsKey("pharmacyAddress")) {
                __pharmacyAddress = bundle.getString("pharmacyAddress")
                if (__pharmacyAddress == null) {
                    throw IllegalArgumentException("Argument \"pharmacyAddress\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"pharmacyAddress\" is missing and does not have an android:defaultValue")
            }
            val __lat : Float
            if (bundle.containsKey("lat")) {
                // Only the key's presence is checked here. A value of another type under "lat"
                // reads back as 0.0f instead of failing.
                __lat = bundle.getFloat("lat")
            } else {
                throw IllegalArgumentException("Required argument \"lat\" is missing and does not have an android:defaultValue")
            }
            val __lng : Float
            if (bundle.containsKey("lng")) {
                __lng = bundle.getFloat("lng")
            } else {
                throw IllegalArgumentException("Required argument \"lng\" is missing and does not have an android:defaultValue")
            }
            // Both strings were shown to be non-null above, so they can be passed as String.
            return PharmacyMapFragmentArgs(__pharmacyName, __pharmacyAddress, __lat, __lng)
        }
    }
}
