/*
 * Shows a list of drawable ids as icons, one row each; setItems swaps the whole list and redraws
 * every row.
 */
package com.ixvavio.farmaciasapp.pharmacy.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.pharmacy.R

/**
 * The card-brand icons of one payment-method row of PharmacyDetailsBottomSheet, one per drawable id.
 */
class CardListAdapter : RecyclerView.Adapter<CardListAdapter.ViewHolder>() {

    private var items: List<Int> = emptyList()

    fun setItems(items: List<Int>) {
        this.items = items
        // Redraws every row, so an empty list clears all icons.
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Inflates with attachToRoot false, since RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pharmacy_payment_icon, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Looks the ImageView up on every bind, because ViewHolder keeps no reference to it.
        holder.itemView.findViewById<ImageView>(R.id.imagePharmacyPaymentCard).setImageResource(items[position])
    }
}
