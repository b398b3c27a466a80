/*
 * Callback that makes the owner's cardItemAdded Feedback view visible and starts its top-to-bottom
 * label animation, with that same view as the animation target.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.view.View

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.Feedback

internal class SetupButtonsAction(private val owner: ProductDetailDialog) : () -> Unit {
    override fun invoke() {
        // The owner's view must be present. The view is made visible before the animation starts.
        owner.view!!.findViewById<Feedback>(R.id.cardItemAdded).visibility = View.VISIBLE
        owner.view!!.findViewById<Feedback>(R.id.cardItemAdded)
            .animateLabelTopToBottom(owner.view!!.findViewById<Feedback>(R.id.cardItemAdded))
    }
}
