/*
 * Shows the order details of the current checkout as a list, driven by a ShoppingCartViewModel
 * shared at activity scope. The view model is fetched and observed in onCreate, before any view
 * exists. Each non-null checkout summary pushes the selected cart and its orders into the adapter.
 * The adapter was built with this fragment as its listener, so row actions come back through
 * onActionResolve and launch an activity.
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
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.OrderOffersDetailsAdapter
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel
import kotlinx.android.synthetic.main.fragment_order_offers_detail.*

class OrderDetailFragment : Fragment(), OrderOffersDetailsAdapter.AdapterListener {

    private lateinit var shoppingCartViewModel: ShoppingCartViewModel
    // Created with the fragment instance rather than the view, so when the view is recreated the
    // new list gets the same adapter and its data.
    private val adapter = OrderOffersDetailsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_offers_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.label_title_order_details, showBackButton = !isFullScreenMode())
        setupOrdersDetailsList()
    }

    private fun setupViewModel() {
        activity?.let {
            shoppingCartViewModel = ViewModelProviders.of(it).get(ShoppingCartViewModel::class.java)
        }

        // Drops any shopping-cart observers owned by this fragment before the other observers are
        // attached.
        shoppingCartViewModel.state.shoppingCart.removeObservers(this)

        shoppingCartViewModel.state.run {
            // Observers are bound to the fragment's lifecycle rather than its view's, so they stay
            // registered for as long as the fragment exists.
            loading.observe(this@OrderDetailFragment, loadingObserver(R.id.loading_view))
            exception.observe(this@OrderDetailFragment, errorObserver(this@OrderDetailFragment))
            checkoutSummary.observe(this@OrderDetailFragment, checkoutSummaryObserver())
        }
    }

    private fun checkoutSummaryObserver() = object : Observer<CheckoutSummary> {
        override fun onChanged(summary: CheckoutSummary?) {
            summary?.let {
                // The cart is read from shoppingCartSelected at the moment a summary arrives, so a
                // cart change on its own does not refresh the adapter.
                adapter.setShoppingCart(shoppingCartViewModel.state.shoppingCartSelected.value)
                adapter.setOrders(it.orders)
            }
        }
    }

    // Missing arguments or a missing key count as false, so the back button shows unless a caller
    // sets FULL_SCREEN_MODE to true.
    private fun isFullScreenMode(): Boolean = arguments?.getBoolean("FULL_SCREEN_MODE", false) ?: false

    private fun setupOrdersDetailsList() {
        ordersOffersDetailsList.layoutManager = LinearLayoutManager(context)
        ordersOffersDetailsList.adapter = adapter
    }

    override fun onActionResolve(action: SmartAction) {
        // Skipped when the fragment has no context, as when it is detached.
        context?.let {
            startActivity(Actions.resolveAction(it, action))
        }
    }
}
