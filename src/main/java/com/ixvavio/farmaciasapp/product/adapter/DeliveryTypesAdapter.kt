/*
 * Shows one row per shipping option of the selected warehouse, switching each row between a
 * home-delivery layout and a store-pickup layout. Setting selectedWareHouse copies its
 * shippingOptions into a private list, and that list's setter calls notifyDataSetChanged, so
 * assigning a warehouse redraws the list. Home-delivery rows show a delivery time range and a
 * price or a free-shipping tag. Pickup rows show pharmacy info and pass map clicks to
 * AdapterListener. The last row hides its divider.
 */
package com.ixvavio.farmaciasapp.product.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.HorizontalDivider
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.TagList
import com.ixvavio.farmaciasapp.io.model.AddressTransient
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.ShippingOption
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.io.model.Warehouse
import com.ixvavio.farmaciasapp.product.R
import com.ixvavio.farmaciasapp.product.ui.PharmacyInfoView
import com.squareup.picasso.Picasso

internal class DeliveryTypesAdapter(private val listener: AdapterListener) :
        RecyclerView.Adapter<DeliveryTypesAdapter.ViewHolder>() {

    /**
     * Null means no warehouse options, which getItemCount turns into zero rows.
     */
    private var shippingOptions: List<ShippingOption>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    var selectedOffer: Offer? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Assigning null also sets the list to null, so the adapter ends up empty rather than keeping
     * the previous warehouse's rows.
     */
    var selectedWareHouse: Warehouse? = null
        set(value) {
            field = value
            shippingOptions = value?.shippingOptions
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_delivery_type, parent, false))
    }

    override fun getItemCount(): Int {
        // With a null list there are no rows, so onBindViewHolder never runs and the non-null
        // assertion on the list there only runs while a list is set.
        return shippingOptions?.size ?: 0
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shippingOption = shippingOptions!![position]

        // A null address marks a delivery option; a non-null one marks store pickup.
        if (shippingOption.address == null) {
            // Both branches set the visibility of all three views because holders are recycled and
            // may still hold the other branch's layout.
            holder.itemView.findViewById<LinearLayout>(R.id.containerDeliveryTypeDays)
                    .visibility = View.VISIBLE
            holder.itemView.findViewById<PharmacyInfoView>(R.id.storePharmacyInfo)
                    .visibility = View.GONE
            holder.itemView.findViewById<Label>(R.id.labelStoreNearYou)
                    .visibility = View.GONE

            holder.itemView.findViewById<Label>(R.id.labelDeliveryName).text = shippingOption.title.toString()
            // The range is time to time plus timeInterval, with a missing interval counted as 0,
            // e.g. time 2, timeInterval 3 and a unit title of "dias" gives "2 - 5 dias".
            holder.itemView.findViewById<Label>(R.id.labelDeliveryDays).text = "${shippingOption.fastestRate?.time} - ${(shippingOption.fastestRate?.time ?: 0) + (shippingOption.fastestRate?.timeInterval ?: 0)} ${shippingOption.fastestRate?.timeType?.title}"

            // A missing rate or price counts as 0.0 and takes the free branch.
            if ((shippingOption.fastestRate?.price ?: 0.0) > 0.0) {
                holder.itemView.findViewById<Label>(R.id.labelDeliveryPrice).apply {
                    visibility = View.VISIBLE
                }
                holder.itemView.findViewById<TagList>(R.id.deliveryFreeTagsDeliveryType).apply {
                    visibility = View.GONE
                }
                holder.itemView.findViewById<Label>(R.id.labelDeliveryPrice).apply {
                    // The outer check already holds here, so the price text is always used, e.g.
                    // 12.5 becomes "R$12.50"; the decimal separator follows the device's default
                    // locale.
                    text = if ((shippingOption.fastestRate?.price
                                    ?: 0.0) > 0.0) "R$" + "%.2f".format(shippingOption.fastestRate?.price) else context.getString(R.string.label_free_delivery)
                }
            } else {
                holder.itemView.findViewById<Label>(R.id.labelDeliveryPrice).apply {
                    visibility = View.GONE
                }
                holder.itemView.findViewById<TagList>(R.id.deliveryFreeTagsDeliveryType).apply {
                    visibility = View.VISIBLE
                }
                // Free delivery shows one fixed tag in place of the price label.
                holder.itemView.findViewById<TagList>(R.id.deliveryFreeTagsDeliveryType)
                        .tags = mutableListOf(Tag("FRETE GRÁTIS", "#06BAB2", backgroundColor = "#06BAB2", textColor = "#FFFFFF"))
            }
        } else {
            holder.itemView.findViewById<PharmacyInfoView>(R.id.storePharmacyInfo)
                    .visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.containerDeliveryTypeDays)
                    .visibility = View.GONE
            holder.itemView.findViewById<Label>(R.id.labelStoreNearYou)
                    .visibility = View.VISIBLE
            holder.itemView.findViewById<Label>(R.id.labelDeliveryName).text = "Retirar na loja - Grátis"

            holder.itemView.findViewById<PharmacyInfoView>(R.id.storePharmacyInfo)
                    .showDivider = false
            holder.itemView.findViewById<PharmacyInfoView>(R.id.storePharmacyInfo)
                    .shippingOption = shippingOption
            // The lambda reads info when it is tapped, so pickup rows need a non-null info or the
            // tap throws.
            holder.itemView.findViewById<PharmacyInfoView>(R.id.storePharmacyInfo)
                    .onMapClicked = {
                        listener.onSeePharmacyMapClicked(shippingOption.info!!.pharmacy, shippingOption.info!!.address)
                    }

        }

        Picasso.get()
                .load(shippingOption.icon?.pngIcon)
                .into(holder.itemView.findViewById<ImageView>(R.id.deliveryImage))

        // Visibility is set both ways because a recycled holder that was last before would
        // otherwise keep its divider hidden.
        if (position == itemCount - 1) {
            holder.itemView.findViewById<HorizontalDivider>(R.id.dividerDeliveryType).visibility = View.GONE
        } else {
            holder.itemView.findViewById<HorizontalDivider>(R.id.dividerDeliveryType).visibility = View.VISIBLE
        }
    }

    /**
     * Implemented by the host to open a map for a pickup pharmacy and its address.
     */
    interface AdapterListener {
        fun onSeePharmacyMapClicked(pharmacy: Pharmacy, address: AddressTransient)
    }
}
