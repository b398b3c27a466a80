/*
 * Exposes two navigation actions without arguments, each wrapping an action id from R. The private
 * constructor means they are reached only through the companion.
 */
package com.ixvavio.farmaciasapp.order.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ixvavio.farmaciasapp.order.R

class OrderDetailFragmentDirections private constructor() {
    companion object {
        fun actionOrdersFragmentToSearchNavGraph(): NavDirections =
                ActionOnlyNavDirections(R.id.action_ordersFragment_to_search_nav_graph)

        fun actionOrderDetailFragmentToTicketNavGraph(): NavDirections =
                ActionOnlyNavDirections(R.id.action_orderDetailFragment_to_ticket_nav_graph)
    }
}
