/*
 * Asks the fragment's view model for the shopping cart again; the Boolean passed in is ignored.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

private class PaymentMethodErrorDialogCallback(
  private val fragment: ViewComparativeSearchFragment,
) : (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    this.fragment.viewModel.getShoppingCart()
  }
}
