/*
 * Supplies the navigation action from the results screen to the filters screen, which carries only
 * the action id and no arguments.
 */
package com.ixvavio.farmaciasapp.search.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.search.R

class SearchResultsFragmentDirections private constructor() {
  companion object {
    fun actionSearchResultsFragmentToSearchFiltersFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_searchResultsFragment_to_searchFiltersFragment)
  }
}
