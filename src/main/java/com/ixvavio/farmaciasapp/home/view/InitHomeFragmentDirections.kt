/*
 * Builds the argument-free navigation action from the initial home fragment into the search graph.
 */
package com.ixvavio.farmaciasapp.home.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.home.R

class InitHomeFragmentDirections private constructor() {
  companion object {
    fun actionInitHomeFragmentToSearchNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_initHomeFragment_to_search_nav_graph)
  }
}
