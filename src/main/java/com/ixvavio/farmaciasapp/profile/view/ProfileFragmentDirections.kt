/*
 * Builds the navigation action from the profile screen to the ticket graph. The private
 * constructor leaves the companion factory as the only entry point.
 */
package com.ixvavio.farmaciasapp.profile.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.profile.R

class ProfileFragmentDirections private constructor() {
    companion object {
        fun actionProfileFragmentToTicketNavGraph(): NavDirections =
            ActionOnlyNavDirections(R.id.action_profileFragment_to_ticket_nav_graph)
    }
}
