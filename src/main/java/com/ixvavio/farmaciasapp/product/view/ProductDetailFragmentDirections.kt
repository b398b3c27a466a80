/*
 * Builds the navigation actions leading out of the product detail screen, each wrapping one fixed
 * action id in an ActionOnlyNavDirections, so no arguments travel with the move.
 */
package com.ixvavio.farmaciasapp.product.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.product.R

/**
 * The private constructor leaves the companion factories as the only way in.
 */
class ProductDetailFragmentDirections private constructor() {
  companion object {
    fun actionProductDetailFragmentToDeliveryTypesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_productDetailFragment_to_deliveryTypesFragment)

    fun actionProductDetailFragmentToOfferSelectFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_productDetailFragment_to_offerSelectFragment)

    fun actionProductDetailFragmentToMedicineLeafletFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_productDetailFragment_to_medicineLeafletFragment)
  }
}
