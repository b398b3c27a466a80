/*
 * Notifies the fragment that its cart changed, then starts the home screen with an
 * open_user_shopping_cart smart action and clearTop set to false.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.io.model.SmartAction

private class OpenShoppingCartCallback(
  private val fragment: ViewComparativeSearchFragment,
) : () -> Unit {
  override fun invoke() {
    this.fragment.notifyCartChanged()
    val smartAction = SmartAction("open_user_shopping_cart");
    this.fragment.startActivity(Actions.openHome(this.fragment.requireContext(),
        smartAction = smartAction, clearTop = false));
  }
}
