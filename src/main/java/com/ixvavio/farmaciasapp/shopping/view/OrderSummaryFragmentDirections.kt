/*
 * Builds the navigation actions that lead out of the order summary screen to the detail,
 * installment, payment type, pharmacy and proceed screens. Each factory wraps one action id in an
 * ActionOnlyNavDirections that carries no arguments. The private constructor leaves the companion
 * functions as the only way in.
 */
package com.ixvavio.farmaciasapp.shopping.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.shopping.R

class OrderSummaryFragmentDirections private constructor() {
  companion object {
    /**
     * Pass the result to a NavController's navigate to follow the action.
     */
    fun actionOrderSummaryFragmentToOrderDetailFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_orderSummaryFragment_to_orderDetailFragment)

    fun actionOrderSummaryFragmentToSelectInstallmentFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_orderSummaryFragment_to_selectInstallmentFragment)

    fun actionOrderSummaryFragmentToSelectPaymentTypeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_orderSummaryFragment_to_selectPaymentTypeFragment)

    fun actionOrderSummaryFragmentToSelectPharmacyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_orderSummaryFragment_to_selectPharmacyFragment)

    fun actionOrderSummaryFragmentToProceedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_orderSummaryFragment_to_proceedFragment)
  }
}
