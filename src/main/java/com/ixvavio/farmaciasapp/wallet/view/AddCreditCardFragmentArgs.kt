/*
 * Holds the three boolean navigation arguments for adding a credit card; toBundle writes them
 * under string keys and fromBundle reads the same keys back.
 */
package com.ixvavio.farmaciasapp.wallet.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class AddCreditCardFragmentArgs(
    val showBackButton: Boolean,
    val fullScreenMode: Boolean = false,
    val selectableMode: Boolean = false
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("showBackButton", showBackButton)
        result.putBoolean("fullScreenMode", fullScreenMode)
        result.putBoolean("selectableMode", selectableMode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddCreditCardFragmentArgs {
            bundle.classLoader = AddCreditCardFragmentArgs::class.java.classLoader

            // showBackButton has no default, so a bundle without that key throws
            // IllegalArgumentException instead of yielding an instance.
            if (!bundle.containsKey("showBackButton")) {
                throw IllegalArgumentException("Required argument \"showBackButton\" is missing and does not have an android:defaultValue")
            }

            val showBackButton = bundle.getBoolean("showBackButton")
            // Missing optional keys fall back to false, matching the constructor defaults: a
            // bundle holding only showBackButton=true gives (true, false, false).
            val fullScreenMode = if (bundle.containsKey("fullScreenMode")) bundle.getBoolean("fullScreenMode") else false
            val selectableMode = if (bundle.containsKey("selectableMode")) bundle.getBoolean("selectableMode") else false

            return AddCreditCardFragmentArgs(showBackButton, fullScreenMode, selectableMode)
        }
    }
}
