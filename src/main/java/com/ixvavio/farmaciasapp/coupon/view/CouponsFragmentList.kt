/*
 * Shows one list of coupons, active or inactive according to a flag stored in the fragment
 * arguments. In onCreate it subscribes to the view model's coupon LiveData; once the view exists
 * it wires the recycler and asks the view model to load coupons for that flag. Each update
 * replaces the adapter's list and switches between the list and the empty-state view.
 */
package com.ixvavio.farmaciasapp.coupon.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.coupon.adapter.CouponsAdapter
import com.ixvavio.farmaciasapp.coupon.viewModel.CouponsViewModel
import com.ixvavio.farmaciasapp.io.model.Promotions
import com.ixvavio.farmaciasapp.pharmacy.coupon.R
import kotlinx.android.synthetic.main.fragment_coupons_list.view.*

class CouponsFragmentList(type: Boolean = false) : Fragment() {

    // Kept in the arguments, which the system hands back when it recreates the tab.
    init { arguments = bundleOf("IS_ACTIVE" to type) }
    // Read from the arguments on every access rather than cached, so it follows whatever bundle
    // the fragment holds.
    private val type get() = requireArguments().getBoolean("IS_ACTIVE")

    private val viewModel by lazy {
        ViewModelProvider(this).get(CouponsViewModel::class.java)
    }

    private val adapter by lazy {
        // Created on first use with the flag as it is at that moment, then reused for the
        // fragment's lifetime.
        CouponsAdapter(type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment, not its view, is the lifecycle owner, so the observer is registered once
        // per fragment and LiveData delivers only while the fragment is started.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupons_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(R.string.label_promotions, showBack = true)
        setupAdapter()

        // Called on every view creation, so coming back to the tab loads the coupons again.
        viewModel.getCoupons(isActive = type)
    }

    private fun setupAdapter() {
        requireView().avaliableRecycler.adapter = adapter
        requireView().avaliableRecycler.layoutManager = LinearLayoutManager(context)
    }

    private fun setupViewModel() {
        viewModel.state.couponsInfo.observe(this, ::onCouponsUpdated)
    }

    // Shows the list when there are coupons, otherwise the empty-state view
    private fun onCouponsUpdated(coupons: List<Promotions>) {
        // The list goes to the adapter before visibility is chosen; an empty list hides the
        // recycler and shows noPromotionView.
        adapter.couponsList = coupons
        if(!coupons.isEmpty()) {
            requireView().avaliableRecycler.visibility = View.VISIBLE
            requireView().noPromotionView.visibility = View.GONE
        }
        else{
            requireView().avaliableRecycler.visibility = View.GONE
            requireView().noPromotionView.visibility = View.VISIBLE
        }
    }

}
