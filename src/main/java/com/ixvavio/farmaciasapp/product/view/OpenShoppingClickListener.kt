/*
 * On click, builds the shopping intent through Actions.openShopping with the flag set to true and
 * starts it from the observer's fragment.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View
import com.ixvavio.farmaciasapp.actions.Actions

class OpenShoppingClickListener(private val observer: ProductObserver<*>) : View.OnClickListener {

    override fun onClick(p0: View?) {
        val context = observer.fragment.context
        // With no context the fragment is detached, so the click is ignored.
        if (context != null) {
            val intent = Actions.openShopping(context, true)
            observer.fragment.startActivity(intent)
        }
    }
}
