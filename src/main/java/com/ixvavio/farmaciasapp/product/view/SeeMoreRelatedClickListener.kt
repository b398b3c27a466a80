/*
 * Handles the see-more-related button by resolving the selected pharmacy's smart action to an
 * intent and starting it, the same steps as the pharmacy name link.
 */
package com.ixvavio.farmaciasapp.product.view

import android.view.View
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.io.model.Pharmacy

class SeeMoreRelatedClickListener(private val safePharmacy : Pharmacy, private val observer : SelectedPharmacyObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = observer.fragment.context
        // The click is ignored when the fragment has no context or the pharmacy has no
        // smartAction.
        if (context != null) {
            safePharmacy.smartAction?.let {
                val intent = Actions.resolveAction(context, it)
                observer.fragment.startActivity(intent)
            }
        }
    }
}
