/*
 * Provides two navigation requests from the shopping cart screen, one to the shipping screen and
 * one to the search graph. Neither carries arguments, and each call returns a new
 * ActionOnlyNavDirections.
 */
package com.ixvavio.farmaciasapp.shopping.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.shopping.R

class ShoppingCartFragmentDirections private constructor() {
  companion object {
    fun actionShoppingCartFragmentToShippingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_shoppingCartFragment_to_shippingFragment)

    fun actionShoppingCartFragmentToSearchNavGraph(): NavDirections =
        ActionOnlyNavDirections(R.id.action_shoppingCartFragment_to_search_nav_graph)
  }
}
