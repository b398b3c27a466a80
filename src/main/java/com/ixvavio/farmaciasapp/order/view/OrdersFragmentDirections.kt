/*
 * Builds the navigation action from the order list to the order detail screen, carrying the order
 * id in a Bundle under "orderId".
 */
package com.ixvavio.farmaciasapp.order.view

import android.os.Bundle

import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.order.R

class OrdersFragmentDirections private constructor() {
  companion object {
    fun actionOrdersFragmentToOrderDetailFragment(orderId: String): NavDirections =
        ActionOrdersFragmentToOrderDetailFragment(orderId)
  }

  private data class ActionOrdersFragmentToOrderDetailFragment(
    val orderId: String
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_ordersFragment_to_orderDetailFragment

    /**
     * A new Bundle is built each time arguments is read.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("orderId", this.orderId)
      return result
    }
  }
}
