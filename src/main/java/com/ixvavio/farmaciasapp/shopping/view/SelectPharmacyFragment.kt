/*
 * Shows the pickup pharmacies and lets the user choose one for the order. onCreate gets
 * ShoppingCartViewModel scoped to the activity, so this screen shares cart state with the other
 * screens of the flow, and subscribes to loading, error and pickup-option updates. onViewCreated
 * binds the list and the button, requests the options, and restores any warehouse already set on
 * the first order of the checkout summary. The confirm button hands off to ButtonClickListener,
 * which reads the adapter and the view model through the internal fields.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.AddressTransient
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.PickupWarehouse
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.PharmaciesAdapter
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel

import kotlinx.android.synthetic.main.fragment_select_pharmacy.*

class SelectPharmacyFragment : Fragment(), PharmaciesAdapter.AdapterListener {

    // Assigned in setupViewModel during onCreate, before any observer or view setup reads it.
    internal lateinit var shoppingCartViewModel: ShoppingCartViewModel
    // This fragment is passed as the AdapterListener, so row actions come back to
    // onSeeOnMapClicked and onPickupPointSelected.
    internal val adapter = PharmaciesAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_pharmacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.label_title_select_pharmacy, showBack = !isFullScreenMode())
        setupPharmaciesList()
        setupButtonSelectPharmacy()
        shoppingCartViewModel.getPickupOptions()
        // The button is enabled only if the first order already has a warehouse; a null summary or
        // null orders give false.
        buttonSelectPharmacy.isEnabled = shoppingCartViewModel.state.checkoutSummary.value?.orders?.get(0)?.warehouse != null
        // Preselects the earlier choice by warehouse id, so a user who returns sees it still
        // marked.
        adapter.selectedPickupWarehouse = (shoppingCartViewModel.state.checkoutSummary.value?.orders?.get(0)?.warehouse?.id)
    }

    private fun setupViewModel() {
        activity?.let {
            val activity = it
            shoppingCartViewModel = ViewModelProviders.of(activity).get(ShoppingCartViewModel::class.java)
        }
        // The observers are bound to the fragment's lifecycle, not the view's, because they are
        // registered in onCreate.
        shoppingCartViewModel.state.loading.observe(this, loadingObserver(loadingViewId = R.id.loading_view))
        shoppingCartViewModel.state.exception.observe(this, errorObserver())
        shoppingCartViewModel.state.pickupOptions.observe(this, pickupOptionsObserver())
    }

    private fun pickupOptionsObserver(): Observer<List<PickupWarehouse>> {
        return Observer {
            // Each emission replaces the whole item list.
            adapter.items = it
        }
    }

    private fun setupPharmaciesList() {
        pharmaciesList.layoutManager = LinearLayoutManager(context)
        pharmaciesList.adapter = adapter
    }

    private fun setupButtonSelectPharmacy() {
        buttonSelectPharmacy.setOnClickListener(ButtonClickListener(this))

    }

    // With no arguments or no key, the result is false, so the back arrow shows unless the caller
    // passes true.
    private fun isFullScreenMode() = arguments?.getBoolean("FULL_SCREEN_MODE", false) ?: false

    override fun onSeeOnMapClicked(pharmacy: Pharmacy, address: AddressTransient) {
        context?.let {
            // The address is formatted as "street, number, neighborhood". Missing coordinates
            // become 0f.
            startActivity(
                Actions.openPharmacyMap(
                    it,
                    pharmacy.name,
                    "${address.street}, ${address.number}, ${address.neighborhood}",
                        address.lat?.toFloat() ?: 0f,
                        address.lng?.toFloat() ?: 0f
                )
            )
        }
    }

    override fun onPickupPointSelected(pickupWarehouse: PickupWarehouse) {
        // The first selection enables confirming; nothing in this class disables the button again.
        buttonSelectPharmacy.isEnabled = true
    }


}
