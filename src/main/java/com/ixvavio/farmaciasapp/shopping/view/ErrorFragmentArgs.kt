/*
 * Carries the optional error message for ErrorFragment under the key "messageError", and converts
 * it to and from a Bundle or a SavedStateHandle.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ErrorFragmentArgs(
    val messageError: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The key is written even when messageError is null, so a round trip through fromBundle
        // finds the key and reads back null.
        result.putString("messageError", this.messageError)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("messageError", this.messageError)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ErrorFragmentArgs {
            // Sets the class loader before any value is read, so the bundle's contents are
            // unparceled with this class's loader.
            bundle.classLoader = ErrorFragmentArgs::class.java.classLoader
            val __messageError : String?
            if (bundle.containsKey("messageError")) {
                __messageError = bundle.getString("messageError")
            } else {
                __messageError = null
            }
            return ErrorFragmentArgs(__messageError)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ErrorFragmentArgs {
            val __messageError : String?
            if (savedStateHandle.contains("messageError")) {
                __messageError = savedStateHandle["messageError"]
            } else {
                __messageError = null
            }
            return ErrorFragmentArgs(__messageError)
        }
    }
}
