/*
 * Callback that gets a fetched pharmacy and, if it has a smart action, resolves that action to an
 * intent and starts it from the listener's fragment.
 */
package com.ixvavio.farmaciasapp.product.view

import android.content.Context
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.io.model.Pharmacy

class LayoutWarehousePharmacyActionFunction(private val safeContext : Context?, private val listener : LayoutWarehousePharmacyClickListener) : (Pharmacy?) -> Unit{
    override fun invoke(pharmacy: Pharmacy?) {
        // A null pharmacy or a missing smartAction makes this a no-op.
        pharmacy?.smartAction?.let {
            // The click listener only builds this callback after it has checked that the context
            // is not null.
            val intent = Actions.resolveAction(safeContext!!, it)
            listener.observer.fragment.startActivity(intent)
        }
    }
}
