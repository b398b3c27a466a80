/*
 * Supplies a ViewPager2 with one FeatureUpdateViewFragment per FeatureUpdateStep. The page count
 * equals the list size, and each page is built from the step at its position.
 */
package com.ixvavio.farmaciasapp.featureUpdate.adapter

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ixvavio.farmaciasapp.featureUpdate.view.FeatureUpdateStep
import com.ixvavio.farmaciasapp.featureUpdate.view.FeatureUpdateViewFragment

class FeatureUpdateAdapter(
    private val list: List<FeatureUpdateStep>,
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int = list.size

    /**
     * Positions run from 0 until list.size. A step that appears twice in the list yields two
     * separate fragments.
     */
    override fun createFragment(position: Int): FeatureUpdateViewFragment =
        FeatureUpdateViewFragment.newInstance(list[position])

}
