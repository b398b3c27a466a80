/*
 * On each event, shows the added-product tooltip and schedules it to hide 3000 ms later. The
 * event's value is never read.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.product.R

class TooltipObserver(val fragment : ProductDetailFragment) : Observer<Event<Int>> {
    override fun onChanged(value: Event<Int>) {
        fragment.requireView().findViewById<RelativeLayout>(R.id.containerTooltipProductAdded).setOnClickListener(TooltipDismissClickListener)
        val container = fragment.requireView().findViewById<RelativeLayout>(R.id.containerTooltipProductAdded)
        container.visibility = View.VISIBLE
        // This drops every pending callback on the handler, so two events 1 s apart keep the
        // tooltip visible until 3 s after the second one.
        fragment.tooltipHandler.removeCallbacksAndMessages(null)
        fragment.tooltipRunnable = TooltipHideRunnable(this)
        fragment.tooltipHandler.postDelayed(fragment.tooltipRunnable, 3000)
    }
}
