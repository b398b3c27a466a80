/*
 * Lists related products, one OfferView per row, filled from offers. Assigning offers rebinds the
 * whole list, and a tap on a row passes that row's product to the listener.
 */
package com.ixvavio.farmaciasapp.product.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.OfferView
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.product.R

class RelatedProductsAdapter(
    private val listener: AdapterListener
) : RecyclerView.Adapter<RelatedProductsAdapter.ViewHolder>() {

    var offers: List<OfferProduct>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_related_product, parent, false)
        )
    }

    override fun getItemCount(): Int = offers?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount returns 0 while offers is null, so binding runs only on a non-null list,
        // and position indexes it directly.
        val p = offers!![position]
        holder.itemView.findViewById<OfferView>(R.id.offerView).product = p
        holder.itemView.setOnClickListener {
            listener.onRelatedOfferClicked(p)
        }
    }

    interface AdapterListener {
        fun onRelatedOfferClicked(product: OfferProduct)
    }

}
