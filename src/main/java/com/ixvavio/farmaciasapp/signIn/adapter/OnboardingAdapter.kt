/*
 * Supplies a ViewPager2 with one FirstScreenFragment per OnboardingStep, in list order, so the
 * page count always equals the list size.
 */
package com.ixvavio.farmaciasapp.signIn.adapter

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixvavio.farmaciasapp.signIn.view.FirstScreenFragment
import com.ixvavio.farmaciasapp.signIn.view.OnboardingStep

class OnboardingAdapter(
    private val list: List<OnboardingStep>,
    fm: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun createFragment(position: Int): FirstScreenFragment {
        // Each page is built through newInstance, which stores its step in the fragment arguments
        // so recreated pages keep it.
        return FirstScreenFragment.newInstance(list[position])

    }
}
