/*
 * Provides the one navigation request from the shipping screen to the payments screen: an action
 * with no arguments, made through a static factory.
 */
package com.ixvavio.farmaciasapp.shopping.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.shopping.R

class ShippingFragmentDirections private constructor() {
  companion object {
    fun actionShippingFragmentToPaymentsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_shippingFragment_to_paymentsFragment)
  }
}
