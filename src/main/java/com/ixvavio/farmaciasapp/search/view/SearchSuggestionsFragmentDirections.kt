/*
 * Builds the navigation action from the search suggestions screen to the search results screen:
 * the companion factory takes optional search parameters, wraps them in a private NavDirections
 * value, and its arguments getter copies them into a Bundle under fixed string keys.
 */
package com.ixvavio.farmaciasapp.search.view

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.search.R

/**
 * The private constructor leaves only the companion function as a way to get the action.
 */
public class SearchSuggestionsFragmentDirections private constructor() {
  private data class ActionSearchSuggestionsFragmentToSearchResultsFragment(
    public val term: String? = null,
    public val resourceId: String? = null,
    public val pharmacyId: String? = null,
    public val selectedFilter: String? = null,
    public val title: String? = null,
    public val productId: String? = null,
    public val isPharmacySearch: Boolean = false,
    public val isFromDirectSearch: Boolean = false
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_searchSuggestionsFragment_to_searchResultsFragment

    /**
     * Each read builds a new Bundle; null strings are stored under their keys, and both flags are
     * always present.
     */
    public override val arguments: Bundle
      @SuppressLint("SyntheticAccessor")
      get() {
        val result = Bundle()
        result.putString("term", this.term)
        result.putString("resourceId", this.resourceId)
        result.putString("pharmacyId", this.pharmacyId)
        result.putString("selectedFilter", this.selectedFilter)
        result.putString("title", this.title)
        result.putString("productId", this.productId)
        result.putBoolean("isPharmacySearch", this.isPharmacySearch)
        result.putBoolean("isFromDirectSearch", this.isFromDirectSearch)
        return result
      }
  }

  public companion object {
    /**
     * With no arguments, this yields an action whose six strings are null and whose flags are
     * false.
     */
    public fun actionSearchSuggestionsFragmentToSearchResultsFragment(
      term: String? = null,
      resourceId: String? = null,
      pharmacyId: String? = null,
      selectedFilter: String? = null,
      title: String? = null,
      productId: String? = null,
      isPharmacySearch: Boolean = false,
      isFromDirectSearch: Boolean = false
    ): NavDirections = ActionSearchSuggestionsFragmentToSearchResultsFragment(
        term,
        resourceId,
        pharmacyId,
        selectedFilter,
        title,
        productId,
        isPharmacySearch,
        isFromDirectSearch
    )
  }
}
