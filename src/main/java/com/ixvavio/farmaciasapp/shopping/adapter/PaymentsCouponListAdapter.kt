/*
 * Shows coupons as selectable cards, each with its title, description, usage count, collapsible
 * rules and, when the subtotal is below the coupon's minimum, a progress bar toward it. The host
 * sets subTotal and then promotions. Assigning promotions or changing the selection redraws every
 * row. Tapping a card stores its position as the selection and sends the matching CouponAPI to
 * AdapterListener. The "complete" label forwards to onOpenStore.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.gone
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.ui.visible
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.CouponAPI
import com.ixvavio.farmaciasapp.io.model.Promotions
import com.ixvavio.farmaciasapp.shopping.R
import kotlinx.android.synthetic.main.row_coupon_payments.view.*

class PaymentsCouponListAdapter(
    private val listener: AdapterListener
) : RecyclerView.Adapter<PaymentsCouponListAdapter.PaymentsCouponListViewHolder>() {

    var promotions: List<CouponAPI> = listOf()
        set(value) {
            field = value

            notifyDataSetChanged()
        }

    // Holds the position of the selected card. The value -1 never equals an adapterPosition, so it
    // means no card is selected. Redrawing all rows on change removes the highlight from the card
    // that was selected before.
    private var promotionSelected: Int = -1
        set(value) {
            field = value

            notifyDataSetChanged()
        }

    // Setting this does not redraw anything. It takes effect only on the next bind, so it must be
    // assigned before promotions.
    var subTotal = 0.0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentsCouponListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.row_coupon_payments,
            parent,
            false
        )

        return PaymentsCouponListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return promotions.size
    }

    override fun onBindViewHolder(holder: PaymentsCouponListViewHolder, position: Int) {
        // A CouponAPI whose coupon is null does not call bind, so that row keeps whatever the
        // recycled view last showed.
        promotions.getOrNull(position)?.coupon?.let { holder.bind(it) }
    }

    inner class PaymentsCouponListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Hides the pharmacy, delete and navigation parts of the row layout and shows the usage
         * and rules parts.
         */
        fun bind(promotion: Promotions) = with(itemView) {
            imagePharmacy.gone()
            labelPharmacyName.gone()
            imageDelete.gone()
            imageGoToCoupons.gone()
            labelCouponsUsed.visible()
            containerRules.visible()

            labelCouponTitle.text = promotion.title.orEmpty()
            labelCouponDescription.text = promotion.description.orEmpty()

            containerCoupon.isSelected = adapterPosition == promotionSelected
            containerCoupon.setOnClickListener {
                // Reads adapterPosition when the click happens, not when the row was bound, so the
                // value matches the row's current place in the list.
                promotionSelected = adapterPosition

                promotions.getOrNull(promotionSelected)?.let { listener.onCouponSelected(it) }
            }

            labelCouponsUsed.text = context.getString(
                R.string.label_coupon_quantity_used,
                promotion.amountUsed.orZero().toString(),
                promotion.limit.orZero().toString()
            )

            // Puts each rule on its own line behind a middle dot. Null rules give empty text.
            labelRules.text = promotion.rules?.joinToString("\n") { "\u00B7 $it" }.orEmpty()

            imageSeeMoreRules.setOnClickListener {
                // Each tap flips the rules' visibility. The arrow points up while the rules are
                // expanded.
                labelRules.isVisible = !labelRules.isVisible

                imageSeeMoreRules.setImageDrawable(
                    when (labelRules.isVisible) {
                        true -> ContextCompat.getDrawable(context, R.drawable.ic_arrow_up)
                        false -> ContextCompat.getDrawable(context, R.drawable.ic_arrow_down)
                    }
                )
            }

            val minimumAmount = promotion.minAmount.orZero()
            // For example, with minAmount 500 and subTotal 350, minPriceMissing is 150 and the
            // progress is (500 - 150) * 100 / 500 = 70. A minimum of 0 gives a missing amount of 0
            // or less for any non-negative subtotal, so the division only runs with a positive
            // minimum.
            val minPriceMissing = minimumAmount - subTotal

            // Show how far the current subtotal is from the coupon's minimum amount
            if (minPriceMissing > 0) {
                containerProgress.visible()

                progressPrice.progress = ((minimumAmount - minPriceMissing) * 100 / minimumAmount).toInt()
                labelPriceProgress.visible()
                labelPriceComplete.visible()
                labelPriceDone.gone()
                labelPriceProgress.text = context.getString(
                    R.string.label_coupon_progress,
                    minPriceMissing.toCurrency()
                )

                labelPriceComplete.setOnClickListener { listener.onOpenStore() }
            } else {
                containerProgress.gone()
            }
        }
    }

    // Implemented by the hosting dialog to receive card selections and the request to go to the
    // store.
    interface AdapterListener {
        fun onCouponSelected(coupon: CouponAPI)

        fun onOpenStore()
    }
}
