/*
 * Carries the required email navigation argument and converts it to and from a Bundle under the
 * key "email".
 */
package com.ixvavio.farmaciasapp.signin.view

import android.os.Bundle

import androidx.navigation.NavArgs

data class SignInWithEmailFragmentArgs(
    val email: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("email", this.email)
        return result
    }

    @SuppressWarnings("CheckResult")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SignInWithEmailFragmentArgs {
            // Sets this class's class loader on the bundle before any value is read from it.
            bundle.classLoader = SignInWithEmailFragmentArgs::class.java.classLoader
            val __email : String
            // A missing key and a null value both throw, so a constructed instance always holds a
            // non-null email.
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
                    ?: throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
            }
            return SignInWithEmailFragmentArgs(__email)
        }
    }
}
