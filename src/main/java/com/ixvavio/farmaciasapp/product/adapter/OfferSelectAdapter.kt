/*
 * Shows one product's offers as a selectable list, with a header row for the product at position 0
 * and one row per warehouse after it. Assigning offers keeps only the first warehouse of each
 * offer, stamped with that offer's id, and stores the result in the warehouses list. Each setter
 * here calls notifyDataSetChanged, so every row is bound again. Tapping a warehouse row or its
 * radio stores that warehouse as selectedWarehouse and then calls the listener. Tapping the
 * pharmacy name sends the offer's pharmacy and the warehouse to the listener.
 */
package com.ixvavio.farmaciasapp.product.adapter

import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.RadioButton
import com.ixvavio.farmaciasapp.core.ui.TagView
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.Offer
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.io.model.Warehouse
import com.ixvavio.farmaciasapp.product.R
import com.squareup.picasso.Picasso

class OfferSelectAdapter(
        private val listener: AdapterListener
) : RecyclerView.Adapter<OfferSelectAdapter.ViewHolder>() {

    var product: OfferProduct? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var offers: List<Offer>? = null
        set(value) {
            field = value
            // An offer whose warehouses list is null or empty adds no row, so there can be fewer
            // rows than offers.
            val list = mutableListOf<Warehouse>()
            // First warehouse of each offer, tagged with the id of the offer it belongs to
            value?.forEach { o ->
                o.warehouses?.firstOrNull()?.let { list.add(it.copy(idOffer = o.id)) }
            }
            warehouses = list
        }

    /**
     * Rows that follow the header, in offer order; it is only assigned from the offers setter.
     */
    private var warehouses: List<Warehouse>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Compared by both warehouse id and idOffer when binding, because one warehouse id can appear
     * under more than one offer.
     */
    var selectedWarehouse: Warehouse? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    sealed class ViewHolder(
            view: View
    ) : RecyclerView.ViewHolder(view) {
        class OfferViewHolder(view: View) : ViewHolder(view)
        class WarehouseViewHolder(view: View) : ViewHolder(view)
    }

    /**
     * viewType 0 inflates the header and 1 inflates a warehouse row; any other value reaches the
     * !! and throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            0 -> ViewHolder.OfferViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.row_offer_select_header, parent, false)
            )
            1 -> ViewHolder.WarehouseViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.row_offer_to_select, parent, false)
            )
            else -> null
        }!!
    }

    /**
     * The header counts only when product is set; for example, 3 warehouses plus a product gives 4
     * rows.
     */
    override fun getItemCount(): Int = (warehouses?.size ?: 0) + (if (product != null) 1 else 0)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ViewHolder.OfferViewHolder) {
            with(holder.itemView) {
                val p = product
                Picasso.get().load(p?.picture?.smallSize).into(findViewById<ImageView>(R.id.imageProduct))
                findViewById<Label>(R.id.labelProductName).text = p?.name
                findViewById<Label>(R.id.labelProductBrandName).text = p?.brand?.name
            }
        }
        if (holder is ViewHolder.WarehouseViewHolder) {
            // Subtracting 1 skips the header, so position 3 reads the third warehouse.
            val w = warehouses!![position - 1]
            // Finds the owning offer through the idOffer stamped in the offers setter.
            val offer = offers!!.firstOrNull { it.id == w.idOffer }
            with(holder.itemView) {
                // A null discount counts as 0, so only a positive percentage shows the tag and the
                // struck-through original price.
                if(w.stock?.percentageDiscount?:0 > 0){
                    findViewById<TagView>(R.id.productDiscountTag).visibility = View.VISIBLE
                    findViewById<Label>(R.id.labelOfferOldPrice).visibility = View.VISIBLE
                    findViewById<TagView>(R.id.productDiscountTag).tag = Tag(title = "${w.stock?.percentageDiscount}% OFF", backgroundColor = "#EF6167", textColor = "#FFFFFF", color = "#EF6167")
                    findViewById<Label>(R.id.labelOfferOldPrice).text = "R$ ${String.format("%.2f", w.stock?.priceOriginal)}"
                    // The strike-through flag is added to the existing paint flags rather than
                    // replacing them.
                    findViewById<Label>(R.id.labelOfferOldPrice).paintFlags =
                        findViewById<Label>(R.id.labelOfferOldPrice).paintFlags or STRIKE_THRU_TEXT_FLAG
                }else{
                    // Both views are hidden here because a recycled row may still show them from a
                    // discounted warehouse.
                    findViewById<TagView>(R.id.productDiscountTag).visibility = View.GONE
                    findViewById<Label>(R.id.labelOfferOldPrice).visibility = View.GONE
                }
                findViewById<Label>(R.id.labelOfferPrice).text = "R$${String.format("%.2f", w.stock?.price)}"
                findViewById<Label>(R.id.labelOfferDelivery).text = "<b>Entrega em:</b> ${w.shippingTitle} • R$${String.format("%.2f", w.shippingPrice)}".toSpanned()
                findViewById<Label>(R.id.labelOfferDeliveryTime).text = "Entrega: ${w.shippingTitle}"
                // Only a shipping price of exactly 0.0 shows the free-delivery tag, and it hides
                // the delivery-time container.
                if (w.shippingPrice == 0.0) {
                    findViewById<TagView>(R.id.productFreeDelivery).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.containerDeliveryTime).visibility = View.GONE
                } else {
                    findViewById<TagView>(R.id.productFreeDelivery).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.containerDeliveryTime).visibility = View.VISIBLE
                }
                findViewById<Label>(R.id.labelOfferDeliveryPrice).text = "Taxa: R$ ${String.format("%.2f", w.shippingPrice)}"
                findViewById<TagView>(R.id.productFreeDelivery).tag = Tag(
                        title = "FRETE GRÁTIS", backgroundColor = "#06BAB2", textColor = "#FFFFFF", color = "#06BAB2"
                )
                findViewById<TextLink>(R.id.labelPharmacyName).text = offer!!.pharmacy.name
                // The radio is on only when both the warehouse id and the offer id match the
                // stored selection.
                findViewById<RadioButton>(R.id.radioOffer).radioSelected = (w.id == selectedWarehouse?.id && (offer!!.id == selectedWarehouse?.idOffer))
                // Assigning selectedWarehouse rebinds every row before the listener runs, so the
                // radios already show the new choice.
                findViewById<RadioButton>(R.id.radioOffer).onSelectListener = {
                    selectedWarehouse = w
                    listener.onWarehouseSelected()
                }
                setOnClickListener {
                    selectedWarehouse = w
                    listener.onWarehouseSelected()
                }
                findViewById<TextLink>(R.id.labelPharmacyName).setOnClickListener {
                    listener.onPharmacyClicked(offer.pharmacy, w)
                }
            }
        }
    }

    /**
     * Position 0 is always given the header type, even when product is null.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    interface AdapterListener {
        fun onPharmacyClicked(pharmacy: Pharmacy, warehouse: Warehouse)
        fun onWarehouseSelected()
    }

}
