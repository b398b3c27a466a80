/*
 * Builds the argument-free navigation action from the home fragment into the search graph through
 * a companion factory.
 */
package com.ixvavio.farmaciasapp.home.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.home.R

class HomeFragmentDirections private constructor() {
  companion object {
    fun actionHomeFragmentToSearchNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_search_nav_graph)
  }
}
