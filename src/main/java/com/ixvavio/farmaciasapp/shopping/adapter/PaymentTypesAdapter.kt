/*
 * Shows a payment-method picker as a RecyclerView list with one heading row followed by one
 * selectable row per payment method. Assigning `paymentMethods` rebuilds the private `items` list
 * and refreshes the whole adapter. Each row's view type is its `ItemType` ordinal, which
 * `onCreateViewHolder` maps to a layout and holder subclass. `onBindViewHolder` fills only the
 * option rows and sends taps to the `AdapterListener` passed in at construction.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Icon
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.io.model.PaymentMethod
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso

class PaymentTypesAdapter(private val listener: AdapterListener): RecyclerView.Adapter<PaymentTypesAdapter.ViewHolder>() {

    sealed class ViewHolder(view: View): RecyclerView.ViewHolder(view) {

        class LabelSelectPaymentHolder(view: View): ViewHolder(view)

        class PaymentTypeOptionHolder(view: View): ViewHolder(view)
    }

    enum class ItemType {
        LABEL_SELECT_PAYMENT,
        PAYMENT_TYPE_OPTION
    }

    /**
     * `paymentMethod` is left null for the heading row and is set for every option row built by
     * the `paymentMethods` setter.
     */
    data class Item(
        val type: ItemType,
        val paymentMethod: PaymentMethod? = null
    )

    interface AdapterListener {
        fun onPaymentMethodSelected(paymentMethod: PaymentMethod)
    }

    /**
     * Stays null until `paymentMethods` is first assigned, so `getItemCount` reports 0 before
     * then.
     */
    private var items: List<Item>? = null
    /**
     * The heading row always comes first, then the methods in their given order, so 3 methods give
     * 4 rows; assigning null still leaves the single heading row.
     */
    var paymentMethods: List<PaymentMethod>? = null
        set(value) {
            field = value
            val items = mutableListOf<Item>()
            items.add(Item(ItemType.LABEL_SELECT_PAYMENT))
            value?.forEach { paymentMethod ->
                items.add(Item(ItemType.PAYMENT_TYPE_OPTION, paymentMethod))
            }
            setItems(items)
        }

    private fun setItems(value: List<Item>?) {
        items = value
        // The whole list is rebound with no per-row diff.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.count() ?: 0
    }

    /**
     * The ordinal is the view type, and `onCreateViewHolder` matches it against the same ordinals,
     * so the two methods stay consistent if the enum is reordered.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items!![position]
        return when(item.type) {
            ItemType.LABEL_SELECT_PAYMENT -> ItemType.LABEL_SELECT_PAYMENT.ordinal
            ItemType.PAYMENT_TYPE_OPTION -> ItemType.PAYMENT_TYPE_OPTION.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            ItemType.LABEL_SELECT_PAYMENT.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_label_select_payment_type, parent, false)
                ViewHolder.LabelSelectPaymentHolder(view)
            }
            ItemType.PAYMENT_TYPE_OPTION.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_payment_type_option, parent, false)
                ViewHolder.PaymentTypeOptionHolder(view)
            }
            else -> throw NullPointerException()
        }
    }

    /**
     * The heading row is a static layout with nothing to bind, so only option holders are filled
     * here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        when(holder) {
            is ViewHolder.PaymentTypeOptionHolder -> {
                holder.itemView.findViewById<Label>(R.id.labelPaymentOptionTitle).let { view ->
                    view.text = item.paymentMethod?.title
                }
                holder.itemView.findViewById<Label>(R.id.labelPaymentOptionDescription).let { view ->
                    view.text = item.paymentMethod?.description
                }
                holder.itemView.findViewById<Icon>(R.id.iconPaymentTypeImage).let { view ->
                    Picasso.get()
                        .load(item.paymentMethod?.icon?.pngIcon)
                        .into(view.imageView)
                }
                // The listener is set again on every bind so a recycled view reports its current
                // row; option rows always carry a method, as built by the setter.
                holder.itemView.setOnClickListener {
                    listener.onPaymentMethodSelected(item.paymentMethod!!)
                }
            }
            else -> {}
        }
    }
}
