/*
 * Shows a contact screen whose action-bar title is set in code. One button navigates into the
 * ticket navigation graph, and the action-bar back arrow pops the back stack. Both handlers are
 * attached in onViewCreated, after onCreateView has inflated the layout, because they look up
 * their views through the fragment's view.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton

class ContactUsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is taken from a string resource rather than from the layout.
        this.view!!.findViewById<ActionBarTop>(R.id.actionBar).title = getString(R.string.label_contact_us)
        openFreshdesk()
        backButton()
    }

    private fun openFreshdesk() {
        view!!.findViewById<PrimaryButton>(R.id.itemChat).setOnClickListener{
            // Uses the same action id as
            // ContactUsFragmentDirections.actionContactUsFragmentToTicketNavGraph.
            findNavController().safeNavigation(R.id.action_contactUsFragment_to_ticket_nav_graph)
        }
    }

    private fun backButton(){
        // arrowBack takes a lambda rather than a click listener. Popping returns to the previous
        // destination.
        view!!.findViewById<ActionBarTop>(R.id.actionBar).arrowBack = {
            findNavController().popBackStack()
        }
    }
}
