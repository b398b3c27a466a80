/*
 * Wraps the two action ids leaving ValidUserLoggedFragment as NavDirections without arguments, one
 * for the logged-in locations screen and one for the not-logged-in one.
 */
package com.ixvavio.farmaciasapp.address.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.address.R

/**
 * The private constructor leaves the companion functions as the only way to get these directions.
 */
class ValidUserLoggedFragmentDirections private constructor() {
  companion object {

    fun actionValidUserLoggedFragmentToLocationsNoLoggedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_validUserLoggedFragment_to_locationsNoLoggedFragment)

    fun actionValidUserLoggedFragmentToLocationsLoggedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_validUserLoggedFragment_to_locationsLoggedFragment)
  }
}
