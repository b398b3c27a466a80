/*
 * Callback for a loaded pharmacy that resolves its smart action to an intent and starts it from
 * the listener's fragment, while a null pharmacy or action does nothing.
 */
package com.ixvavio.farmaciasapp.product.view

import android.content.Context
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.io.model.Pharmacy

class WarehousePharmacyActionFunction(private val safeContext : Context?, private val listener : WarehousePharmacyClickListener) : (Pharmacy?) -> Unit {

    override fun invoke(pharmacy: Pharmacy?) {
        pharmacy?.smartAction?.let {
            val intent = Actions.resolveAction(safeContext!!, it)
            listener.observer.fragment.startActivity(intent)
        }
    }
}
