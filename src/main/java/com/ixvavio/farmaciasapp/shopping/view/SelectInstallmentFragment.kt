/*
 * Shows the installment options for the shopping cart and lets the user confirm one. The fragment
 * uses a ShoppingCartViewModel scoped to the host activity: onCreate subscribes to its loading,
 * error, checkout summary and installment option data, and onViewCreated asks it to load the
 * options. Incoming rates fill the adapter, and the checkout summary preselects the current
 * installment. The confirm button sends the chosen quantity to the view model and returns to the
 * previous screen from its callback.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.InstallmentOption
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.InstallmentsAdapter
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel

import kotlinx.android.synthetic.main.fragment_select_installment.*

class SelectInstallmentFragment : Fragment() {

    // Fetched from the activity's provider, so its state belongs to the activity rather than to
    // this fragment.
    private lateinit var shoppingCartViewModel: ShoppingCartViewModel
    // Created once per fragment instance, so the list and its selection persist while the fragment
    // is alive, even if its view is rebuilt.
    private val adapter: InstallmentsAdapter = InstallmentsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_installment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(
            titleRes = R.string.label_title_select_installment,
            showBack = !isFullScreenMode()
        )

        setupInstallmentsList()
        setupButtonConfirmInstallment()
        // Runs on every view creation; results reach the adapter only through the
        // installmentOption observer.
        shoppingCartViewModel.getInstallmentOption()
    }

    private fun setupViewModel() {
        activity?.let {
            shoppingCartViewModel =
                ViewModelProviders.of(it).get(ShoppingCartViewModel::class.java)
        }
        // Observers are registered once in onCreate with the fragment as lifecycle owner.
        shoppingCartViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        shoppingCartViewModel.state.exception.observe(this, errorObserver())

        shoppingCartViewModel.state.checkoutSummary.observe(this, checkoutSummaryObserver())
        shoppingCartViewModel.state.installmentOption.observe(this, installmentOptionObserver())
    }

    private fun installmentOptionObserver(): Observer<InstallmentOption> {
        return Observer {
            adapter.installments = it.rates
        }
    }

    private fun checkoutSummaryObserver(): Observer<CheckoutSummary> {
        return Observer {
            // Marks the installment already stored in the summary as selected.
            adapter.selectedInstallment = it.summaryInfo.payment.installment
        }
    }

    private fun setupInstallmentsList() {
        this.installmentsList.layoutManager = LinearLayoutManager(context)
        this.installmentsList.adapter = adapter
    }

    private fun setupButtonConfirmInstallment() {
        this.buttonConfirmInstallment.setOnClickListener {
            val selectedInstallment = adapter.selectedInstallment
            // Clicking without a selection does nothing.
            if (selectedInstallment != null) {
                // Navigation waits for the view model's callback.
                shoppingCartViewModel.setInstallment(selectedInstallment.quantity) {
                    findNavController().popBackStack()
                }
            }
        }
    }

    private fun isFullScreenMode(): Boolean {
        // Without arguments or the key this yields false, so the back arrow is shown.
        return arguments?.getBoolean("FULL_SCREEN_MODE", false) ?: false
    }

}
