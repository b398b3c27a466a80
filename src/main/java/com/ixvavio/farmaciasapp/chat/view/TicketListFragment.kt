/*
 * Lists tickets in two tabs and handles entry straight into the chat screen. In onCreate, before
 * any view exists, it takes a ticket id from the host activity's intent and an order id and
 * pharmacy from the fragment arguments, and navigates to chat when they are present. The consumed
 * keys are then removed, so re-creation does not repeat the jump. onViewCreated sets the title,
 * wires the back and new-ticket buttons, builds the pager adapter and links the tabs through
 * TabLayoutMediator.
 */
package com.ixvavio.farmaciasapp.chat.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ixvavio.farmaciasapp.chat.R
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.ActionBarTop
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.Store

class TicketListFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a non-empty ticket id navigates. An empty one is still removed from the intent
        // below.
        activity?.intent?.extras.let { intent ->
            val ticketId = intent?.getString("TICKET_ID")
            if (ticketId != null) {
                val ticketId = intent?.getString("TICKET_ID")
                if (ticketId != null && ticketId.isNotEmpty()) {
                    findNavController().safeNavigation(
                        TicketListFragmentDirections.actionTicketListFragmentToChatFragment(
                            ticketId = ticketId
                        )
                    )
                }
                activity?.intent?.removeExtra("TICKET_ID")
            }
        }

        arguments?.let { bundle ->
            val orderId = bundle.getString("ORDER_ID")
            // A Store in the arguments is reduced to a Pharmacy with just its id and name. A
            // missing or non-Store value leaves pharmacy null.
            val pharmacy = (bundle.getSerializable("PHARMACY") as? Store)
                ?.let { Pharmacy(it.id, it.name) }
            // A non-blank order id opens chat with that order and the pharmacy, which may be null.
            if (orderId?.isNotBlank().orFalse()) {
                findNavController().safeNavigation(
                    TicketListFragmentDirections.actionTicketListFragmentToChatFragment(
                        orderId = orderId,
                        pharmacy = pharmacy
                    )
                )
            }
            // Arguments survive re-creation, so dropping ORDER_ID stops a rebuilt fragment from
            // navigating again. PHARMACY stays, but it is read only alongside an order id.
            bundle.remove("ORDER_ID")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ticket_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ActionBarTop>(R.id.actionBar).title = getString(R.string.label_title_messages)
        backButton()

        openTicket()

        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
        // The child fragment manager and the view lifecycle tie the page fragments to this
        // fragment's view, and a fresh adapter is built each time the view is recreated.
        val adapter = MyFragmentAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        viewPager.adapter = adapter


        // The adapter must already be set here, because TabLayoutMediator.attach requires the
        // ViewPager2 to have one. Labels by position mirror the adapter's open/closed mapping.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tbLayout),
            requireView().findViewById<ViewPager2>(R.id.viewPager)
        ) { tab, position ->
            tab.text = if(position == 0){
                "Em aberto"
            }else{
                "Fechado"
            }
        }.attach()




    }

    private fun openTicket() {
        requireView().findViewById<PrimaryButton>(R.id.newService).setOnClickListener {
            // Navigates by raw action id with no arguments, so chat opens without pharmacy, order
            // or ticket.
            findNavController().safeNavigation(R.id.action_ticketListFragment_to_chatFragment)
        }
    }

    private fun backButton() {
        // Pops the nav back stack, whereas the help center delegates back handling to the
        // activity.
        requireView().findViewById<ActionBarTop>(R.id.actionBar).arrowBack = {
            findNavController().popBackStack()
        }
    }
}
