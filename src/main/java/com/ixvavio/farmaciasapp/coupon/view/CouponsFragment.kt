/*
 * Shows a promotions screen with two tabs, each page a coupon list fragment: the first for
 * available coupons, the second for unavailable ones. The layout is inflated first, then
 * onViewCreated sets the action bar, fills a pager adapter with both pages and binds the tab
 * layout to the pager.
 */
package com.ixvavio.farmaciasapp.coupon.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.coupon.adapter.TabsPagerAdapter
import com.ixvavio.farmaciasapp.pharmacy.coupon.R
import kotlinx.android.synthetic.main.fragment_coupons.view.*

class CouponsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(R.string.label_promotions, showBack = true)

        // The adapter is built only while an activity is attached; if activity is null, both
        // addFragment calls are skipped and the pager gets no adapter. The child fragment manager
        // keeps the pages nested in this fragment.
        val adapter = activity?.let { TabsPagerAdapter(childFragmentManager) }
        adapter?.addFragment(CouponsFragmentList(true), getString(R.string.avaliable_label_coupon_tab))
        adapter?.addFragment(CouponsFragmentList(false), getString(R.string.unavaliable_label_coupon_tab))
        view.viewPager.adapter = adapter
        // Runs after the adapter is set, because the tab layout builds its tabs from the pager's
        // current adapter.
        view.tbLayout.setupWithViewPager(view.viewPager)
    }

}
