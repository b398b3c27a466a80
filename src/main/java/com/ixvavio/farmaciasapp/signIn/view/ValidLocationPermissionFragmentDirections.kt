/*
 * Provides factory functions that wrap each navigation action leaving the location-permission
 * fragment in an ActionOnlyNavDirections. That object carries only the action id and no arguments,
 * ready to be passed to a NavController.
 */
package com.ixvavio.farmaciasapp.signIn.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.signIn.R

/**
 * The constructor is private, so callers reach these directions only through the companion
 * object's functions.
 */
class ValidLocationPermissionFragmentDirections private constructor() {
  companion object {
    fun actionValidLocationPermissionFragmentToAskLocationPermissionFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_validLocationPermissionFragment_to_askLocationPermissionFragment)

    fun actionValidLocationPermissionFragmentToSignInFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_validLocationPermissionFragment_to_signInFragment)

    fun actionValidLocationPermissionFragmentToOnBoardingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_validLocationPermissionFragment_to_onBoardingFragment)
  }
}
