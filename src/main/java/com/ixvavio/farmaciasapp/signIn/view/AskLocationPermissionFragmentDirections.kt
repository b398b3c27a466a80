/*
 * Navigation factory with a single argument-free action from the location permission screen to the
 * sign-in screen.
 */
package com.ixvavio.farmaciasapp.signIn.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.signIn.R

class AskLocationPermissionFragmentDirections private constructor() {
  companion object {
    fun actionAskLocationPermissionFragmentToSignInFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_askLocationPermissionFragment_to_signInFragment)
  }
}
