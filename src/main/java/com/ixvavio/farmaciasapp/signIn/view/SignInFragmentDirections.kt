/*
 * Builds typed navigation directions for the sign-in screen's actions through companion factories.
 * Only the OTP confirmation action carries an argument, the email.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.signIn.R

class SignInFragmentDirections private constructor() {
  /**
   * Because this is a data class, directions with equal emails are equal. Each access to arguments
   * builds a new Bundle holding the email under the "email" key.
   */
  private data class ActionSignInFragmentToConfirmOTPFragment(
    val email: String
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_signInFragment_to_confirmOTPFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("email", this.email)
      return result
    }
  }

  companion object {
    /**
     * Actions without arguments use ActionOnlyNavDirections, which holds just the action id.
     */
    fun actionSignInFragmentToRevokeAccountRemovalFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_signInFragment_to_revokeAccountRemovalFragment)

    fun actionSignInFragmentToConfirmOTPFragment(email: String): NavDirections =
        ActionSignInFragmentToConfirmOTPFragment(email)

    fun actionSignInFragmentToSignupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_signInFragment_to_signupFragment)
  }
}
