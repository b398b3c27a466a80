/*
 * Builds navigation actions that leave the my-list comparative screen. One goes to a products
 * search dialog and carries no arguments. The other goes to the comparative search screen with
 * products, a selected filter and a pharmacy-search flag, and is exposed only through the
 * companion factory, which forwards its defaults unchanged.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.comparativeview.R

class MyListComparativeViewFragmentDirections private constructor() {
  private data class ActionMyListComparativeViewFragmentToViewSearchComparativeFragment(
    val products: String? = null,
    val selectedFilter: String? = null,
    val isPharmacySearch: Boolean = true
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_myListComparativeViewFragment_to_viewSearchComparativeFragment

    /**
     * A fresh Bundle is built on each read, and null strings are still put, so all three keys are
     * always present.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("products", this.products)
      result.putString("selectedFilter", this.selectedFilter)
      result.putBoolean("isPharmacySearch", this.isPharmacySearch)
      return result
    }
  }

  companion object {
    fun actionMyListComparativeViewFragmentToProductsSearchDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.action_myListComparativeViewFragment_to_productsSearchDialog)

    fun actionMyListComparativeViewFragmentToViewSearchComparativeFragment(
      products: String? = null,
      selectedFilter: String? = null,
      isPharmacySearch: Boolean = true
    ): NavDirections =
        ActionMyListComparativeViewFragmentToViewSearchComparativeFragment(products, selectedFilter,
        isPharmacySearch)
  }
}
