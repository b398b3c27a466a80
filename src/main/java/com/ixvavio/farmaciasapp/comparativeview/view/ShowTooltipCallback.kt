/*
 * Builds the compare-products tooltip balloon from the given context, stores it on the fragment
 * and shows it below the tooltip anchor view.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.content.Context
import android.view.View
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.core.ui.getSafeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon

private class ShowTooltipCallback(
  private val context: Context,
  private val fragment: ViewComparativeSearchFragment,
) : () -> Unit {
  override fun invoke() {
    val balloon = getTooltipsBalloon(context,
        context.getString(R.string.label_tooltip_compare_products),
        fragment.getSafeLifeCycleOwner(), false);
    // The balloon is kept on the fragment so it can still be reached after this callback returns.
    fragment.compareItemsTooltip = balloon;
    // The fragment must still have a view when this runs; otherwise the !! throws.
    balloon.showAlignBottom(fragment.view!!.findViewById<View>(R.id.tooltipAnchor));
  }
}
