/*
 * Offers one navigation action, from the payment type screen to the card flag screen; the action
 * carries no arguments.
 */
package com.ixvavio.farmaciasapp.shopping.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.shopping.R

class SelectPaymentTypeFragmentDirections private constructor() {
  companion object {
    fun actionSelectPaymentTypeFragmentToSelectCardFlagFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_selectPaymentTypeFragment_to_selectCardFlagFragment)
  }
}
