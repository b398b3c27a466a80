/*
 * Lists the leaflet of the currently shown product, using the ProductDetailViewModel shared with
 * the host activity. onCreate observes the product LiveData, and each emission replaces the
 * adapter's leaflet. onViewCreated attaches the adapter to the RecyclerView. When the adapter
 * reports a click, onLeafletClicked reads the current product and opens its customer leaflet URL.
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
import com.ixvavio.farmaciasapp.core.ui.openUrl
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.product.R
import com.ixvavio.farmaciasapp.product.adapter.MedicineLeafletAdapter
import com.ixvavio.farmaciasapp.product.viewModel.ProductDetailViewModel

class MedicineLeafletFragment : Fragment(),
    MedicineLeafletAdapter.AdapterListener {

    private lateinit var productDetailViewModel: ProductDetailViewModel

    /**
     * Built with this fragment as its listener, so leaflet clicks come back to onLeafletClicked.
     */
    private val adapter = MedicineLeafletAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViewModel()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_medicine_leaflet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(R.string.label_title_medicine_leaflet)

        setupLeafletItemsList()

    }

    private fun setupViewModel() {
        activity?.let {
            productDetailViewModel = ViewModelProviders.of(it).get(ProductDetailViewModel::class.java)
        }
        productDetailViewModel.state.let {

            it.product.observe(this, productObserver())

        }
    }

    private fun productObserver(): Observer<OfferProduct?> {
        return Observer<OfferProduct?> {
            // A null product or a product without a leaflet sets the adapter's leaflet to null.
            adapter.leaflet = it?.leaflet
        }
    }

    private fun setupLeafletItemsList() {
        requireView()
            .findViewById<RecyclerView>(R.id.leafletItemsList)
            .apply {
                layoutManager = LinearLayoutManager(this@MedicineLeafletFragment.context)
                // The qualifier refers to the fragment's adapter rather than the RecyclerView's
                // own adapter property.
                adapter = this@MedicineLeafletFragment.adapter
            }
    }

    override fun onLeafletClicked() {

        // Reads the LiveData's current value at click time instead of waiting for an emission. Any
        // null along the chain makes leafletUrl null, and it is passed to openUrl as is.
        val leafletUrl = productDetailViewModel
            .state
            .product
            .value
            ?.leaflet
            ?.customerLeafletUrl

        openUrl(
            leafletUrl
        )

    }

}
