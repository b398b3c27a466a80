/*
 * Builds the navigation action from the payments screen to the proceed screen, with an optional
 * "donate" string argument. Because the constructor and the action class are private, the
 * companion factory is the only way in, and it returns a plain NavDirections.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.shopping.R

class PaymentsFragmentDirections private constructor() {
  private data class ActionPaymentsFragmentToProceedFragment(
    val donate: String?
  ) : NavDirections {
    override val actionId: Int = R.id.action_paymentsFragment_to_proceedFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("donate", this.donate)
        return result
      }
  }

  companion object {
    fun actionPaymentsFragmentToProceedFragment(donate: String?): NavDirections =
        ActionPaymentsFragmentToProceedFragment(donate)
  }
}
