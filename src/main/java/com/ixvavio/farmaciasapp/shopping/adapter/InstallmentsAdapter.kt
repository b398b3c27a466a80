/*
 * Shows installment rates as selectable rows, one per entry in installments. Setting either
 * installments or selectedInstallment redraws all rows. Binding marks the radio of any row whose
 * quantity matches the selection, and shows the total and the option text from InstallmentUC.
 * Tapping a row makes its rate the selection, which triggers a full rebind.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.RadioButton
import com.ixvavio.farmaciasapp.io.model.InstallmentRate
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.useCase.InstallmentUC

class InstallmentsAdapter: RecyclerView.Adapter<InstallmentsAdapter.ViewHolder>() {

    /**
     * Rows are matched to this by quantity, not by object identity, so any rate with the same
     * quantity shows as selected.
     */
    var selectedInstallment: InstallmentRate? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    var installments: List<InstallmentRate>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.row_installment_option, parent, false).let {
            ViewHolder(it)
        }
    }

    override fun getItemCount(): Int {

        return this.installments?.count() ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Here installments is non-null because getItemCount returns 0 while it is null, so no row
        // gets bound.
        val installment = this.installments!![position]

        holder.itemView.findViewById<RadioButton>(R.id.radioInstallmentSelected).also {

            it.radioSelected = (installment.quantity == this.selectedInstallment?.quantity)
        }

        holder.itemView.findViewById<Label>(R.id.labelInstallmentRateTotal).also {
            // String.format uses the device's default locale and adds no grouping separators. For
            // example, a total of 1234.5 shows as "R$1234.50" in an English locale and "R$1234,50"
            // in a Brazilian Portuguese one.
            it.setText("R$"+String.format("%.2f", installment.total))
        }

        holder.itemView.findViewById<Label>(R.id.labelInstallmentRateInterest).also {
            it.setText("${InstallmentUC.formatInstallmentOption(installment)}")
        }

        // The setter's notifyDataSetChanged rebinds every row, so the previously chosen radio is
        // cleared.
        holder.itemView.setOnClickListener {
            this.selectedInstallment = installment
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
