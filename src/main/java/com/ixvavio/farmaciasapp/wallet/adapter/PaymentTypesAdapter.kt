/*
 * Shows one identical clickable row per entry in paymentTypes. Every tap calls the listener's
 * onPaymentTypeClicked.
 */
package com.ixvavio.farmaciasapp.wallet.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.wallet.R

class PaymentTypesAdapter(
        private val listener: AdapterListener
) : RecyclerView.Adapter<PaymentTypesAdapter.ViewHolder>() {

    /**
     * Only the size of this list is read, so its elements never affect what a row shows.
     */
    var paymentTypes: List<Any>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_payment_type, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = paymentTypes?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The callback gets no position or item, so the listener cannot tell which row was tapped.
        holder.itemView.setOnClickListener {
            listener.onPaymentTypeClicked()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface AdapterListener {
        fun onPaymentTypeClicked()
    }
}
