package com.ixvavio.farmaciasapp.coupon.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pages of CouponsFragment, in the order they are added, each with the title its tab shows.
 */
class TabsPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = mutableListOf<Pair<Fragment, String>>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment to title)
    }

    override fun getItem(position: Int): Fragment = fragments[position].first

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = fragments[position].second
}
