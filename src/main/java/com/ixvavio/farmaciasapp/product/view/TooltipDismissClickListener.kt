/*
 * Click listener that does nothing, and setting it makes the tooltip container clickable.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View

object TooltipDismissClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
