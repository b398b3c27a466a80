/*
 * Shows a customer's order history in a RecyclerView, one row per order. Assigning orders sorts
 * them into three status groups and stores the result in items, whose setter redraws the whole
 * list. Binding fills each row from its order and compares it with the row above to decide whether
 * the history title and date header show. The status picks the icon, the redo section and the
 * rating stars. Clicks on a row, its redo label or a star go to the AdapterListener given at
 * construction.
 */
package com.ixvavio.farmaciasapp.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.common.getCompleteDeliveryDate
import com.ixvavio.farmaciasapp.io.common.getHour
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.order.R
import com.squareup.picasso.Picasso

import java.util.Calendar
import java.util.Date

/**
 * Holds no state besides the listener and the sorted rows, so orders must be set before any rows
 * appear.
 */
class OrdersAdapter(private val listener: AdapterListener) :
    RecyclerView.Adapter<OrdersAdapter.ViewHolder>() {

    /**
     * Score sent to onReviewClicked for each star, 20 per star; binding reverses this with
     * orderScore / 20, so a score of 60 lights three stars.
     */
    companion object {
        const val STAR_RATE_1_VALUE = 20
        const val STAR_RATE_2_VALUE = 40
        const val STAR_RATE_3_VALUE = 60
        const val STAR_RATE_4_VALUE = 80
        const val STAR_RATE_5_VALUE = 100
    }

    /**
     * The orders setter always supplies an order, so order is only null in Items built elsewhere.
     */
    data class Item(val type: ItemType, val order: Order? = null)

    enum class ItemType { ORDER }

    /**
     * Replacing the list calls notifyDataSetChanged, so each assignment rebinds every visible row
     * without item animations.
     */
    private var items = listOf<Item>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Keeps the unsorted list as given; the display order lives only in items.
     */
    var orders: List<Order> = listOf()
        set(value) {
            field = value
            // Active orders first, then delivered, then cancelled or failed; each group newest first
            val sortedOrders = arrayListOf<Order>()
            // Each group is sorted on its own, so an active order always sits above a delivered
            // one even when it was created earlier. An order whose status matches none of the
            // three filters is not added to items and so has no row.
            sortedOrders.addAll(
                field
                    .filter { it.status.status == "RECEIVED" || it.status.status == "WAITING_PAYMENT" || it.status.status == "WAITING_CONFIRMATION" || it.status.status == "CONFIRMED" || it.status.status == "DELIVERING" || it.status.status == "AVAILABLE" }
                    .sortedByDescending { it.createdAt }
            )
            sortedOrders.addAll(
                field
                    .filter { it.status.status == "DELIVERED" }
                    .sortedByDescending { it.createdAt }
            )
            sortedOrders.addAll(
                field
                    .filter { it.status.status == "CANCELLED" || it.status.status == "FAILED" }
                    .sortedByDescending { it.createdAt }
            )
            // Assigning items here triggers its setter and the full redraw.
            items = sortedOrders
                .map {
                    return@map Item(ItemType.ORDER, it)
                }
        }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The ordinal of the only enum value is 0, so every row reports view type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any view type other than ORDER's ordinal yields null and the !! throws; getItemViewType
        // only ever returns ORDER's ordinal.
        return when (viewType) {
            ItemType.ORDER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_order, parent, false)
                ViewHolder.OrderViewHolder(view)
            }
            else -> null
        }!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currOrder = items.getOrNull(position)?.order
        // At position 0 getOrNull(-1) returns null, which marks the first row for the header logic
        // below.
        val prevOrder = items.getOrNull(position - 1)?.order

        // False when either date is null, so the first row always counts as a new day.
        val isSameDate = resolveSameDayDates(
            currOrder?.createdAt,
            prevOrder?.createdAt,
        )
        when(holder) {
            is ViewHolder.OrderViewHolder -> {
                with (holder.itemView) {
                    // Listeners are set again on every bind because holders are reused; each
                    // lambda captures this row's order.
                    findViewById<ConstraintLayout>(R.id.orderSection).setOnClickListener {
                        if (currOrder != null) {
                            listener.onOrderClicked(currOrder)
                        }
                    }
                    findViewById<Label>(R.id.labelRedoOrder).setOnClickListener {
                        if (currOrder != null) {
                            listener.onRedoOrderClicked(currOrder)
                        }
                    }

                    // The history title shows only above the first row.
                    findViewById<Label>(R.id.labelHistory).visibility = if (prevOrder == null) { View.VISIBLE } else { View.GONE }
                    // A date header starts each run of orders from the same calendar day: it shows
                    // on the first row and wherever the day differs from the row above.
                    findViewById<Label>(R.id.labelDate).visibility = if (prevOrder == null || !isSameDate) View.VISIBLE else View.GONE
                    findViewById<Label>(R.id.labelDate).text = currOrder?.createdAt?.getCompleteDeliveryDate(context)
                    // The image URL comes from a string resource formatted with the pharmacy id;
                    // context?. never yields null on a View, so a URL string is always built.
                    Picasso.get().load(context?.getString(R.string.image_url_pharmacy_small, currOrder?.pharmacy?.id?.toString())).into(findViewById<ImageView>(R.id.imageShoppingCartPharmacyLogo))
                    findViewById<Label>(R.id.labelShoppingCartPharmacyName).text = currOrder?.pharmacy?.name
                    findViewById<Label>(R.id.labelOrderCreatedAt).text = context.getString(R.string.order_created_at, currOrder?.createdAt?.getHour(context))
                    // A reused row may still carry the last order's tint and visible sections, so
                    // these are reset before the status branch sets them again.
                    findViewById<ImageView>(R.id.imageOrderStatus).colorFilter = null
                    findViewById<LinearLayout>(R.id.redoOrderSection).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.rateOrderSection).visibility = View.GONE
                    // Null when the order has no item list; the checks below test == false, so a
                    // null value hides the redo section just as true does.
                    val hasMarketplaceItems = currOrder?.items
                        ?.any { it.isFromMarketplace }

                    when(currOrder?.status?.status) {
                        "DELIVERED" -> {
                            findViewById<Label>(R.id.labelOrderStatus).text = context.getString(R.string.label_delivery_up)
                            findViewById<ImageView>(R.id.imageOrderStatus).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tick_circle_filled))
                            findViewById<ImageView>(R.id.imageOrderStatus).setColorFilter(ContextCompat.getColor(context, R.color.green_success))

                            // Redo shows only for delivered orders outside pharmacy id 10 with no
                            // marketplace items.
                            if (currOrder.pharmacy!!.id != 10L && hasMarketplaceItems == false) {
                                findViewById<LinearLayout>(R.id.redoOrderSection).visibility = View.VISIBLE
                            }

                            if (currOrder.pharmacy!!.id != 10L) {
                                findViewById<ConstraintLayout>(R.id.rateOrderSection).visibility = View.VISIBLE
                            }

                            // orZero turns a missing rating or score into 0, which counts as not
                            // yet rated.
                            val rating = currOrder.rating
                            findViewById<Label>(R.id.rateOrderLabel).text = context.getString(
                                if (rating?.orderScore.orZero() != 0) {
                                    R.string.filter_order_by_rate
                                }
                                else {
                                    R.string.label_rate_order
                                }
                            )

                            // The section is clickable only once a score exists; unrated rows take
                            // taps on the individual stars.
                            findViewById<ConstraintLayout>(R.id.rateOrderSection).isClickable = rating?.orderScore.orZero() != 0

                            // A rated order shows gray stars with empty listeners, then clears the
                            // tint from the first score / 20 stars.
                            if (rating?.orderScore.orZero() != 0) {
                                changeStarsIcon(holder.itemView, true)
                                clearStarsListeners(holder.itemView)

                                // Integer division: 80 gives 4 and lights stars 1 to 4; 50 gives
                                // 2; scores below 20 give 0 and light none.
                                when (rating?.orderScore?.div(20)) {
                                    1 -> fillStar1(holder.itemView)
                                    2 -> fillStar2(holder.itemView)
                                    3 -> fillStar3(holder.itemView)
                                    4 -> fillStar4(holder.itemView)
                                    5 -> fillStar5(holder.itemView)
                                }
                            }
                            else {
                                // Unrated orders show empty green stars, each wired to send its
                                // own score for this order.
                                changeStarsIcon(holder.itemView, false)
                                addStarsListeners(holder.itemView, this@OrdersAdapter, currOrder)
                            }
                        }
                        "CANCELLED", "FAILED" -> {
                            if (currOrder!!.pharmacy!!.id != 10L && hasMarketplaceItems == false) {
                                findViewById<LinearLayout>(R.id.redoOrderSection).visibility = View.VISIBLE
                            }
                            findViewById<Label>(R.id.labelOrderStatus).text = context.getString(R.string.label_order_canceled)
                            findViewById<ImageView>(R.id.imageOrderStatus).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_circle_bold))
                            findViewById<ImageView>(R.id.imageOrderStatus).setColorFilter(ContextCompat.getColor(context, R.color.red_alert))
                        }
                        else -> {
                            findViewById<Label>(R.id.labelOrderStatus).text = context.getString(R.string.label_order_in_progress)
                            findViewById<ImageView>(R.id.imageOrderStatus).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_refresh_circle_filled))
                        }
                    }

                    findViewById<Label>(R.id.labelOrderId).text = context.getString(R.string.label_order_id, currOrder?.id)

                    // An empty item list leaves firstItem null, so the single-item text is used
                    // with null arguments.
                    val firstItem = currOrder?.items?.firstOrNull()
                    val itemsCount = currOrder?.items?.size ?: 0

                    // With three items the preview shows the first item's quantity and name plus
                    // the count of the other two.
                    if (itemsCount > 1) {
                        findViewById<Label>(R.id.labelOrderItems).text = context.getString(R.string.label_order_items_preview, firstItem?.quantity?.toString(), firstItem?.name, currOrder?.items?.let {it.size - 1}?.toString())
                    }
                    else {
                        findViewById<Label>(R.id.labelOrderItems).text = context.getString(R.string.label_order_item_preview, firstItem?.quantity?.toString(), firstItem?.name)
                    }
                }
            }
            else -> null
        }
    }

    /**
     * Stars for a rated order get the filled icon tinted gray, and fillStar calls later remove the
     * tint to light them; unrated stars use the green empty icon with no tint.
     */
    private fun changeStarsIcon(view: View, isComplete: Boolean) {
        val drawable = if (isComplete) R.drawable.ic_star else R.drawable.ic_star_green_empty
        view.findViewById<ImageView>(R.id.img_order_rate_1).setImageResource(drawable)
        view.findViewById<ImageView>(R.id.img_order_rate_2).setImageResource(drawable)
        view.findViewById<ImageView>(R.id.img_order_rate_3).setImageResource(drawable)
        view.findViewById<ImageView>(R.id.img_order_rate_4).setImageResource(drawable)
        view.findViewById<ImageView>(R.id.img_order_rate_5).setImageResource(drawable)

        if (isComplete) {
            view.findViewById<ImageView>(R.id.img_order_rate_1).setColorFilter(ContextCompat.getColor(view.context, R.color.gray_d3))
            view.findViewById<ImageView>(R.id.img_order_rate_2).setColorFilter(ContextCompat.getColor(view.context, R.color.gray_d3))
            view.findViewById<ImageView>(R.id.img_order_rate_3).setColorFilter(ContextCompat.getColor(view.context, R.color.gray_d3))
            view.findViewById<ImageView>(R.id.img_order_rate_4).setColorFilter(ContextCompat.getColor(view.context, R.color.gray_d3))
            view.findViewById<ImageView>(R.id.img_order_rate_5).setColorFilter(ContextCompat.getColor(view.context, R.color.gray_d3))
        }
        else {
            view.findViewById<ImageView>(R.id.img_order_rate_1).colorFilter = null
            view.findViewById<ImageView>(R.id.img_order_rate_2).colorFilter = null
            view.findViewById<ImageView>(R.id.img_order_rate_3).colorFilter = null
            view.findViewById<ImageView>(R.id.img_order_rate_4).colorFilter = null
            view.findViewById<ImageView>(R.id.img_order_rate_5).colorFilter = null
        }
    }

    /**
     * Empty listeners replace any review listener left from an earlier bind of this holder, so
     * tapping a star on a rated order does nothing.
     */
    private fun clearStarsListeners(view: View) {
        view.findViewById<ImageView>(R.id.img_order_rate_1).setOnClickListener { }
        view.findViewById<ImageView>(R.id.img_order_rate_2).setOnClickListener { }
        view.findViewById<ImageView>(R.id.img_order_rate_3).setOnClickListener { }
        view.findViewById<ImageView>(R.id.img_order_rate_4).setOnClickListener { }
        view.findViewById<ImageView>(R.id.img_order_rate_5).setOnClickListener { }
    }

    /**
     * The adapter is passed in to reach its private listener; each star reports the matching
     * constant, so star 3 sends 60.
     */
    private fun addStarsListeners(view: View, adapter: OrdersAdapter, currOrder: Order) {
        view.findViewById<ImageView>(R.id.img_order_rate_1).setOnClickListener {
            adapter.listener.onReviewClicked(currOrder, STAR_RATE_1_VALUE)
        }
        view.findViewById<ImageView>(R.id.img_order_rate_2).setOnClickListener {
            adapter.listener.onReviewClicked(currOrder, STAR_RATE_2_VALUE)
        }
        view.findViewById<ImageView>(R.id.img_order_rate_3).setOnClickListener {
            adapter.listener.onReviewClicked(currOrder, STAR_RATE_3_VALUE)
        }
        view.findViewById<ImageView>(R.id.img_order_rate_4).setOnClickListener {
            adapter.listener.onReviewClicked(currOrder, STAR_RATE_4_VALUE)
        }
        view.findViewById<ImageView>(R.id.img_order_rate_5).setOnClickListener {
            adapter.listener.onReviewClicked(currOrder, STAR_RATE_5_VALUE)
        }
    }

    /**
     * Each fillStarN clears star N's tint and then calls the next lower one, so fillStar3 lights
     * stars 3, 2 and 1.
     */
    private fun fillStar1(view: View) {
        view.findViewById<ImageView>(R.id.img_order_rate_1).colorFilter = null
    }

    private fun fillStar2(view: View) {
        view.findViewById<ImageView>(R.id.img_order_rate_2).colorFilter = null
        fillStar1(view)
    }

    private fun fillStar3(view: View) {
        view.findViewById<ImageView>(R.id.img_order_rate_3).colorFilter = null
        fillStar2(view)
    }

    private fun fillStar4(view: View) {
        view.findViewById<ImageView>(R.id.img_order_rate_4).colorFilter = null
        fillStar3(view)
    }

    private fun fillStar5(view: View) {
        view.findViewById<ImageView>(R.id.img_order_rate_5).colorFilter = null
        fillStar4(view)
    }

    /**
     * Uses the default time zone and compares day-of-year and year together: two times on the same
     * calendar day at different hours give true. Dates with the same day-of-year in different
     * years give false.
     */
    private fun resolveSameDayDates(firstDate: Date?, secondDate: Date?): Boolean {
        if (firstDate != null && secondDate != null) {
            val calendar1 = Calendar.getInstance()
            calendar1.time = firstDate

            val calendar2 = Calendar.getInstance()
            calendar2.time = secondDate

            return (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)) && (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
        }
        else {
            return false
        }
    }

    /**
     * Implemented by the screen that owns the list, which handles navigation, reordering and
     * submitting a review score from 20 to 100.
     */
    interface AdapterListener {
        fun onOrderClicked(order: Order)
        fun onRedoOrderClicked(order: Order)
        fun onReviewClicked(order: Order, rate: Int)
    }

    /**
     * The sealed parent lets onBindViewHolder branch on holder type; only OrderViewHolder exists,
     * so the else branch there does nothing.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class OrderViewHolder(view: View) : ViewHolder(view)
    }

}
