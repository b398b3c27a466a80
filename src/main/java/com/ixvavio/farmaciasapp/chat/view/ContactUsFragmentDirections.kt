/*
 * Exposes one argument-free navigation action from the contact screen into the ticket graph,
 * reachable only through the companion because the constructor is private.
 */
package com.ixvavio.farmaciasapp.chat.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.chat.R

class ContactUsFragmentDirections private constructor() {
    companion object {
        fun actionContactUsFragmentToTicketNavGraph(): NavDirections =
            ActionOnlyNavDirections(R.id.action_contactUsFragment_to_ticket_nav_graph)
    }
}
