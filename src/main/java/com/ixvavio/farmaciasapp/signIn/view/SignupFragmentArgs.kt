/*
 * Carries the single required email argument into and out of a Bundle under the key "email".
 * toBundle writes it, and fromBundle reads it back. A constructed instance always holds a non-null
 * email, because fromBundle rejects an absent key and a null value with different
 * IllegalArgumentException messages.
 */
package com.ixvavio.farmaciasapp.signin.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class SignupFragmentArgs(
    val email: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignupFragmentArgs {
            bundle.classLoader =
                    SignupFragmentArgs::class.java.classLoader
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
                // A key that is present with a null value is treated as an error separate from a
                // missing key.
                if (__email == null) {
                    throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return SignupFragmentArgs(__email)
        }
    }
}
