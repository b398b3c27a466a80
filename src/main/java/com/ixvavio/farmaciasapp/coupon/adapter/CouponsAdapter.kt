/*
 * Shows promotions as coupon cards in a RecyclerView, with a single header row always at position
 * 0 ahead of them. Assigning couponsList reloads every row. Each card binds the coupon's texts and
 * gets its own RulesListAdapter for the coupon's rules. Tapping the rules header opens or shuts
 * that rules list. The constructor flag chooses the background used for every card.
 */
package com.ixvavio.farmaciasapp.coupon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Promotions
import com.ixvavio.farmaciasapp.pharmacy.coupon.R

/**
 * Passing true gives every card the available background, and passing false gives the unavailable
 * one.
 */
class CouponsAdapter(private val type : Boolean) : RecyclerView.Adapter<CouponsAdapter.ViewHolder>() {

    var couponsList: List<Promotions> = emptyList()
        set(value) {
            field = value
            // Every assignment redraws the whole list, even if only one coupon changed.
            notifyDataSetChanged()
        }

    /**
     * This view type marks the header. Other rows get the default type from super, which must stay
     * different from 5.
     */
    private val RECYCLER_HEADER = 5
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = if (viewType == RECYCLER_HEADER) {

            LayoutInflater.from(parent.context)
                .inflate(R.layout.header_row_coupon, parent, false)

        } else {

            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_coupon, parent, false)

        }

        return ViewHolder(parent.context, view)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            RECYCLER_HEADER
        } else {
            super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header: 3 coupons give 4 rows, and an empty list still shows the
        // header alone.
        return couponsList.size.orZero() + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The header layout has no coupon data to bind.
        if (holder.itemViewType == RECYCLER_HEADER) return

        // Position 0 is the header row, so coupons start one position later
        val coupon = couponsList.getOrNull(position - 1)

        // A position with no matching coupon leaves the row's views untouched.
        coupon?.let {
            // A fresh rules adapter is built on every bind, so the nested list always shows the
            // rules of the coupon just bound.
            holder.bind(
                it,
                RulesListAdapter(
                    holder.itemView.context,
                    coupon.rules
                )
            )
        }
    }

    inner class ViewHolder(private val context: Context, view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * The flag belongs to this holder's row view, not to a coupon, and records whether its
         * rules list is currently shown.
         */
        var isExpanded = false

        fun bind(coupon: Promotions, rulesAdapter: RulesListAdapter) {

            itemView.findViewById<Label>(R.id.couponTitle).setText(coupon.title)
            // Null counts show as 0. For example, 2 used out of a limit of 10 passes "2" and "10"
            // into the coupons_quantity string.
            itemView.findViewById<Label>(R.id.couponQuantity).setText(
                itemView.context.getString(
                    R.string.coupons_quantity,
                    coupon.amountUsed.orZero().toString(),
                    coupon.limit.orZero().toString()
                )
            )
            itemView.findViewById<Label>(R.id.couponDescription).setText(coupon.description)

            itemView.findViewById<RecyclerView>(R.id.rulesRecycler).adapter = rulesAdapter
            itemView.findViewById<RecyclerView>(R.id.rulesRecycler).layoutManager = LinearLayoutManager(itemView.context)

            // Card background depends on whether the coupons are available
            if (!type){
                itemView.findViewById<ConstraintLayout>(R.id.couponRowCard).background = ContextCompat.getDrawable(itemView.context, R.drawable.card_unavaliable_background)
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.couponRowCard).background = ContextCompat.getDrawable(itemView.context, R.drawable.card_avaliable_background)
            }


            // Each tap flips between the up arrow with the rules visible and the down arrow with
            // the rules gone.
            itemView.findViewById<ConstraintLayout>(R.id.rulesHeader).setOnClickListener {

                if (!isExpanded) {
                    itemView.findViewById<ImageView>(R.id.expandableArrow).setImageResource(R.drawable.up_arrow_coupon)
                    itemView.findViewById<RecyclerView>(R.id.rulesRecycler).visibility = View.VISIBLE
                    isExpanded = true

                } else {
                    itemView.findViewById<ImageView>(R.id.expandableArrow).setImageResource(R.drawable.down_arrow_coupon)
                    itemView.findViewById<RecyclerView>(R.id.rulesRecycler).visibility = View.GONE
                    isExpanded = false
                }
            }
        }
    }
}
