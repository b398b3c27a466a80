/*
 * Lets the user pick one warehouse offer for a product and passes that choice back through a
 * ProductDetailViewModel shared with the host activity. Product updates from the view model fill
 * the adapter with the product and its offers. Choosing a warehouse in the list enables the select
 * button. Pressing it writes the chosen warehouse and offer to the view model, logs the view and
 * finishes. Tapping a pharmacy loads it and starts the intent built from its smart action.
 */
package com.ixvavio.farmaciasapp.product.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.Warehouse
import com.ixvavio.farmaciasapp.product.R
import com.ixvavio.farmaciasapp.product.adapter.OfferSelectAdapter
import com.ixvavio.farmaciasapp.product.viewModel.ProductDetailViewModel

class OfferSelectFragment : Fragment(),
    OfferSelectAdapter.AdapterListener {

    /**
     * Built when the fragment is constructed, with the fragment as its listener, so the observers
     * can fill it before the list view exists.
     */
    private val adapter = OfferSelectAdapter(this)
    /**
     * Taken from the activity's provider, so the warehouse and offer set here reach any other
     * screen that uses the same activity-scoped instance.
     */
    private lateinit var productDetailViewModel: ProductDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, so the observers are registered against the fragment's own lifecycle
        // before any view is made.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_offer_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(
            R.string.label_title_select_offer
        )

        setupOffersList()
        setupButtonSelectOffer()

        val buttonSelectOffer = requireView().findViewById<PrimaryButton>(R.id.buttonSelectOffer)
        // Starts disabled and is enabled only by onWarehouseSelected, so the click handler
        // normally has a warehouse to read.
        buttonSelectOffer.isEnabled = false

    }

    private fun setupViewModel() {
        activity?.let {
            productDetailViewModel = ViewModelProviders.of(it).get(ProductDetailViewModel::class.java)
        }

        productDetailViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        productDetailViewModel.state.exception.observe(this, errorObserver(this))
        productDetailViewModel.state.product.observe(this, productObserver())
        productDetailViewModel.state.selectedWarehouse.observe(this, selectedWarehouseObserver())
    }

    private fun productObserver(): Observer<OfferProduct?> {
        return Observer { result ->
            result?.let {
                // The product is set before its offers, so the adapter holds the product by the
                // time it gets the offer list.
                adapter.product = it
                adapter.offers = it.offers
            }
        }
    }

    private fun selectedWarehouseObserver(): Observer<Warehouse?> {
        return Observer {

        }
    }

    private fun setupOffersList(){
        requireView().findViewById<RecyclerView>(R.id.offersList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.offersList).adapter = adapter
    }

    private fun setupButtonSelectOffer(){
        val buttonSelectOffer = requireView().findViewById<PrimaryButton>(R.id.buttonSelectOffer)
        buttonSelectOffer.setOnClickListener {

            val warehouse = adapter.selectedWarehouse

            if (warehouse != null) {
                // Finds the offer whose id equals the warehouse's idOffer: with idOffer 7 and
                // offers 3 and 7, the offer with id 7 is chosen. With no match, or no offers,
                // offer is null and a null id is passed on.
                val offer = adapter.offers?.firstOrNull { it.id == warehouse.idOffer }

                productDetailViewModel.setSelectedWareHouse(warehouse, offer?.id)
                productDetailViewModel.setSelectedOffer(offer)
                // Logs only after the selection has been stored in the view model.
                productDetailViewModel.logViewItem()

                finish()
            }

        }
    }

    override fun onWarehouseSelected() {
        val buttonSelectOffer = requireView().findViewById<PrimaryButton>(R.id.buttonSelectOffer)
        buttonSelectOffer.isEnabled = true
    }

    override fun onPharmacyClicked(pharmacy: Pharmacy, warehouse: Warehouse) {
        context?.let { context ->

            productDetailViewModel.getPharmacy(pharmacy.id){
                // The intent is started only when the callback returns a pharmacy that has a smart
                // action.
                it?.smartAction?.let {

                    val intent = Actions.resolveAction(context, it)
                    startActivity(intent)

                }
            }

        }
    }

}
