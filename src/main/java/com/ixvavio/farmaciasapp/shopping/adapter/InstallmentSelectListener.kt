/*
 * Click handler for one installment option that closes the adapter's installment list and passes
 * the chosen rate's quantity to the adapter's listener.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.View

import com.ixvavio.farmaciasapp.io.model.InstallmentRate

internal class InstallmentSelectListener(
    private val rate: InstallmentRate,
    private val adapter: OrderSummaryAdapter,
    private val holder: OrderSummaryAdapter.ViewHolder,
    private val position: Int,
    private val installmentRate: InstallmentRate
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The flag is cleared before the callback runs.
        adapter.installmentsOpened = false

        adapter.listener.onInstallmentSelected(rate.quantity)
    }
}
