/*
 * Carries the orderId navigation argument and converts it to and from a Bundle or a
 * SavedStateHandle under the key "orderId". Both factory methods require the key to be present
 * with a non-null value and throw IllegalArgumentException otherwise. A missing id therefore fails
 * when the arguments are read rather than later.
 */
package com.ixvavio.farmaciasapp.order.view

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class OrderDetailFragmentArgs(
    val orderId: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("orderId", this.orderId)
        return result
    }

    /**
     * This uses the same key as toBundle, so either form can be read back by its matching factory
     * method.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("orderId", this.orderId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderDetailFragmentArgs {
            // The class loader is set on the bundle before it is read.
            bundle.classLoader = OrderDetailFragmentArgs::class.java.classLoader
            val __orderId : String?
            if (bundle.containsKey("orderId")) {
                __orderId = bundle.getString("orderId")
                // A key that is present but holds null is rejected just like a missing key.
                if (__orderId == null) {
                    throw IllegalArgumentException("Argument \"orderId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"orderId\" is missing and does not have an android:defaultValue")
            }
            return OrderDetailFragmentArgs(__orderId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OrderDetailFragmentArgs {
            val __orderId : String?
            if (savedStateHandle.contains("orderId")) {
                // The stored value is read as String? and then checked for null.
                __orderId = savedStateHandle["orderId"]
                if (__orderId == null) {
                    throw IllegalArgumentException("Argument \"orderId\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"orderId\" is missing and does not have an android:defaultValue")
            }
            return OrderDetailFragmentArgs(__orderId)
        }
    }
}
