/*
 * Holds the nullable donate navigation argument for ProceedFragment and converts it to and from a
 * Bundle or a SavedStateHandle under the key donate. Both readers treat the argument as required.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ProceedFragmentArgs(
    val donate: String?
) : NavArgs {

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("donate", this.donate)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("donate", this.donate)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProceedFragmentArgs {
            // Sets the class loader on the bundle before it is read, using the loader of this
            // class.
            bundle.setClassLoader(ProceedFragmentArgs::class.java.classLoader)
            val __donate : String?
            if (bundle.containsKey("donate")) {
                __donate = bundle.getString("donate")
            } else {
                throw IllegalArgumentException("Required argument \"donate\" is missing and does not have an android:defaultValue")
            }
            return ProceedFragmentArgs(__donate)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProceedFragmentArgs {
            val __donate : String?
            if (savedStateHandle.contains("donate")) {
                // Uses the same presence rule as fromBundle; the stored value is read as a
                // nullable String.
                __donate = savedStateHandle["donate"]
            } else {
                throw IllegalArgumentException("Required argument \"donate\" is missing and does not have an android:defaultValue")
            }
            return ProceedFragmentArgs(__donate)
        }
    }
}
