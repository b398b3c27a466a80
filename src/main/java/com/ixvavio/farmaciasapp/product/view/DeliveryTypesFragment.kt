/*
 * Lists a product's delivery types and shows the customer's delivery address. It shares
 * ProductDetailViewModel with the host activity, so it sees the warehouse and offer that other
 * screens selected. onCreate subscribes to the view model's loading, exception, delivery address,
 * selected warehouse and selected offer LiveData; these values flow into the adapter or the
 * address label. onViewCreated attaches the list and then asks the view model for the delivery
 * address. The adapter calls back onSeePharmacyMapClicked to open a map screen.
 */
package com.ixvavio.farmaciasapp.product.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.AddressTransient
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.Warehouse
import com.ixvavio.farmaciasapp.product.R
import com.ixvavio.farmaciasapp.product.adapter.DeliveryTypesAdapter
import com.ixvavio.farmaciasapp.product.viewModel.ProductDetailViewModel

class DeliveryTypesFragment : Fragment(),
    DeliveryTypesAdapter.AdapterListener {

    /**
     * Assigned in setupViewModel from the activity-scoped provider, so the instance is shared with
     * every fragment of the same activity.
     */
    private lateinit var productDetailViewModel: ProductDetailViewModel

    /**
     * Built when the fragment is constructed, with the fragment as its listener, so it already
     * exists when the observers registered in onCreate write to it.
     */
    private val adapter = DeliveryTypesAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewModel()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_types, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(R.string.label_title_delivery_types)

        setupDeliveryTypesList()

        // The address is requested only after the list is attached. The result arrives later
        // through the deliveryAddress observer, not as a return value.
        productDetailViewModel.getDeliveryAddress()

        // The string contains HTML bold tags, and toSpanned turns them into styled text.
        requireView()
            .findViewById<TextView>(R.id.textDeliveryTypeWarn)
            .setText("<b>ATENÇÃO!</b> Essas informações são apenas para consulta. Você poderá mudar o tipo de entrega no momento no checkout.".toSpanned())

    }

    private fun setupViewModel() {
        activity?.let {
            productDetailViewModel = ViewModelProviders.of(it).get(ProductDetailViewModel::class.java)
        }
        // The observers use the fragment as their lifecycle owner. LiveData delivers values only
        // while the fragment is at least started, which is after onViewCreated, so requireView in
        // the address observer finds the inflated layout.
        productDetailViewModel.state.let {

            it.loading.observe(this, loadingObserver(R.id.loading_view))

            it.exception.observe(this, errorObserver())

            it.deliveryAddress.observe(this, deliveryAddressObserver())

            it.selectedWarehouse.observe(this, selectedWarehouseObserver())

            it.selectedOffer.observe(this, selectedOfferObserver())

        }
    }

    private fun selectedWarehouseObserver(): Observer<Warehouse?> {
        return Observer<Warehouse?> {
            adapter.selectedWareHouse = it
        }
    }

    private fun selectedOfferObserver(): Observer<Offer?> {
        return Observer<Offer?> {
            adapter.selectedOffer = it
        }
    }

    private fun deliveryAddressObserver(): Observer<Address?> {
        return Observer<Address?> {
            // A null address leaves the label unchanged.
            if (it == null) return@Observer
            // Missing parts become empty strings but keep their separators. The complement is
            // appended only when it is non-null and non-blank. For example, "Rua A", null,
            // "Centro", "X", "SP", "Apto 2" gives "Rua A, , Centro, X - SP, Apto 2".
            requireView()
                .findViewById<Label>(R.id.labelDeliveryAddressDescription)
                .text = "${it.street}, ${it.number ?: ""}, ${it.neighborhood ?: ""}, ${it.city ?: ""} - ${it.state ?: ""}" + if (it.complement == null || !it.complement.isNotBlank()) "" else ", " + it.complement
        }
    }

    private fun setupDeliveryTypesList() {
        requireView()
            .findViewById<RecyclerView>(R.id.deliveryTypesList)
            .apply {
                layoutManager = LinearLayoutManager(this@DeliveryTypesFragment.context)
                // The qualifier is needed because inside apply, a bare adapter would refer to the
                // RecyclerView's own property.
                adapter = this@DeliveryTypesFragment.adapter
            }
    }

    /**
     * Passes the pharmacy name, a "street, number, neighborhood" line and the coordinates
     * converted to Float. Non-null lat and lng are a precondition here.
     */
    override fun onSeePharmacyMapClicked(pharmacy: Pharmacy, address: AddressTransient) {

        // Nothing happens when the fragment has no context.
        context?.let {

            startActivity(
                Actions.openPharmacyMap(
                    it,
                    pharmacy.name,
                    "${address.street}, ${address.number}, ${address.neighborhood}",
                    address.lat!!.toFloat(),
                    address.lng!!.toFloat()
                )
            )

        }

    }

}
