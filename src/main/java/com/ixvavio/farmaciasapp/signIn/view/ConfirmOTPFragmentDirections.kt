/*
 * Argument-free NavDirections for the two actions leaving OTP confirmation, to signup and to
 * revoking account removal; ConfirmOTPFragment navigates using the same action ids directly.
 */
package com.ixvavio.farmaciasapp.signIn.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.signIn.R

class ConfirmOTPFragmentDirections private constructor() {
  companion object {
    fun actionConfirmOTPFragmentToSignupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_confirmOTPFragment_to_signupFragment)

    fun actionConfirmOTPFragmentToRevokeAccountRemovalFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_confirmOTPFragment_to_revokeAccountRemovalFragment)
  }
}
