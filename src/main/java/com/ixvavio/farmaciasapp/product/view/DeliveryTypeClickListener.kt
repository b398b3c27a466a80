/*
 * A shared, stateless click listener whose onClick does nothing at all.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View

object DeliveryTypeClickListener : View.OnClickListener {
    override fun onClick(view: View?) {}

}
