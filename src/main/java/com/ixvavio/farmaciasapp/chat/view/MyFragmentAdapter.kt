/*
 * Supplies two pages to a ViewPager2, each a TicketTabListFragment that differs only by the status
 * string. FragmentStateAdapter creates and restores them through the given manager and lifecycle.
 */
package com.ixvavio.farmaciasapp.chat.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class MyFragmentAdapter(
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        // Position 0 maps to "open" and any other position to "closed", matching the tab labels in
        // TicketListFragment.
        val currentStatus = if(position == 0){
            "open"
        }else{
            "closed"
        }
        return TicketTabListFragment.newInstance(currentStatus)
    }

}
