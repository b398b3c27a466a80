/*
 * Builds the navigation directions for two actions that leave the list comparative screen: one
 * opens a single list by its id, and the other opens the search screen. Each private data class
 * pairs a fixed action id with a Bundle that is rebuilt on every read of arguments. The companion
 * functions are the only way to get them, typed as NavDirections.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.os.Bundle

import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.comparativeview.R

/**
 * The private constructor means this class is never instantiated; only its companion functions are
 * used.
 */
class ListComparativeViewFragmentDirections private constructor() {
  private data class ActionListComparativeViewFragmentToMyListComparativeViewFragment(
    val comparativeListId: String?
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_listComparativeViewFragment_to_myListComparativeViewFragment

    /**
     * A null id is still written under its key, as a null String value.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("comparativeListId", this.comparativeListId)
        return result
      }
  }

  private data class ActionListComparativeViewFragmentToViewSearchComparativeFragment(
    val products: String? = null,
    val selectedFilter: String? = null,
    val isPharmacySearch: Boolean = true
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_listComparativeViewFragment_to_viewSearchComparativeFragment

    /**
     * If no arguments are given, products and selectedFilter are stored as null and
     * isPharmacySearch as true.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("products", this.products)
        result.putString("selectedFilter", this.selectedFilter)
        result.putBoolean("isPharmacySearch", this.isPharmacySearch)
        return result
      }
  }

  companion object {
    fun actionListComparativeViewFragmentToMyListComparativeViewFragment(comparativeListId: String?):
        NavDirections = ActionListComparativeViewFragmentToMyListComparativeViewFragment(comparativeListId)

    fun
        actionListComparativeViewFragmentToViewSearchComparativeFragment(products: String? = null,
        selectedFilter: String? = null, isPharmacySearch: Boolean = true): NavDirections =
        ActionListComparativeViewFragmentToViewSearchComparativeFragment(products, selectedFilter,
        isPharmacySearch)
  }
}
