/*
 * When run, sets the added-product tooltip container to GONE, and requireView throws if the
 * fragment's view is gone by then.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View
import android.widget.RelativeLayout
import com.ixvavio.farmaciasapp.product.R

class TooltipHideRunnable(private val observer : TooltipObserver) : Runnable {
    override fun run() {
        val container = observer.fragment.requireView().findViewById<RelativeLayout>(R.id.containerTooltipProductAdded)
        container.visibility = View.GONE
    }
}
