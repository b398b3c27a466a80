/*
 * Provides the single navigation action from the new-pharmacy screen to the search graph, as an
 * ActionOnlyNavDirections that carries no arguments.
 */
package com.ixvavio.farmaciasapp.pharmacy.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.ixvavio.farmaciasapp.pharmacy.R

class NewPharmacyFragmentDirections private constructor() {
    companion object {
        fun actionNewPharmacyToSearchNavGraph(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_newPharmacy_to_search_nav_graph)
        }
    }
}
