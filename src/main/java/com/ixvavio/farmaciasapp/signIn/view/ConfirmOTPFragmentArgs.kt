/*
 * Moves the email argument in and out of a Bundle under the key "email"; toBundle and fromBundle
 * must agree on that key.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Navigation arguments for ConfirmOTPFragment: the e-mail the one-time code was sent to.
 */
data class ConfirmOTPFragmentArgs(
  val email: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("email", this.email)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ConfirmOTPFragmentArgs {
      bundle.classLoader = ConfirmOTPFragmentArgs::class.java.classLoader
      // A missing key and a null value fail separately, each with an IllegalArgumentException, so
      // the constructed args always hold a non-null email.
      if (!bundle.containsKey("email")) {
        throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      }
      val __email : String = bundle.getString("email")
          ?: throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
      return ConfirmOTPFragmentArgs(__email)
    }
  }
}
