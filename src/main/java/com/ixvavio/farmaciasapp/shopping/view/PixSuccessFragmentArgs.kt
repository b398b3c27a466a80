/*
 * Holds the one nullable order id passed to the success screen. It converts that id to and from a
 * Bundle or a SavedStateHandle under the key "orderId". Both read paths require the key itself to
 * be present but accept a null value, so args built with null survive a round trip.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PixSuccessFragmentArgs(
        val orderId: String?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Writing null still stores the key, so fromBundle returns args with a null id instead of
        // throwing.
        result.putString("orderId", this.orderId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("orderId", this.orderId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PixSuccessFragmentArgs {
            // The class loader is set before reading, following the same pattern the other
            // argument parsers use for Bundles.
            bundle.classLoader = PixSuccessFragmentArgs::class.java.classLoader
            // Only a missing key is an error; for example, a Bundle holding "orderId" mapped to
            // null gives PixSuccessFragmentArgs(null).
            if (!bundle.containsKey("orderId")) {
                throw java.lang.IllegalArgumentException("Required argument \"orderId\" is missing and does not have an android:defaultValue")
            } else {
                val orderId = bundle.getString("orderId")
                return PixSuccessFragmentArgs(orderId)
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PixSuccessFragmentArgs {
            // The same rule applies to the handle: contains checks for the key, not for a non-null
            // value.
            if (!savedStateHandle.contains("orderId")) {
                throw java.lang.IllegalArgumentException("Required argument \"orderId\" is missing and does not have an android:defaultValue")
            } else {
                val orderId = savedStateHandle.get<String?>("orderId")
                return PixSuccessFragmentArgs(orderId)
            }
        }
    }
}
