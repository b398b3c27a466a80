/*
 * Exposes the argument-free navigation action from signup to the revoke-account-removal screen;
 * the private constructor prevents instances.
 */
package com.ixvavio.farmaciasapp.signIn.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.signIn.R

class SignupFragmentDirections private constructor() {
  companion object {
    fun actionSignupFragmentToRevokeAccountRemovalFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_signupFragment_to_revokeAccountRemovalFragment)
  }
}
