/*
 * Shows the lines of an order in a RecyclerView as read-only cart rows, each with an image, name,
 * prices, quantity and a status card. Setting either order or products rebuilds the private items
 * list from that source, replacing what the other setter produced. Each assignment to items or
 * showMoreEnabled redraws the whole list through notifyDataSetChanged. Row count is capped at
 * three until showMoreEnabled is true, and row taps are passed to AdapterListener.onItemClicked
 * with the item's page.
 */
package com.ixvavio.farmaciasapp.order.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.gone
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.ui.visible
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.OrderItemStatus
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.order.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_cart_item.view.*

class OrderDetailAdapter(
        private val listener: AdapterListener
) : RecyclerView.Adapter<OrderDetailAdapter.ViewHolder>() {

    // Assigning null leaves the list empty, because forEach is skipped on a null order or null
    // items.
    var order: Order? = null
        set(value) {
            field = value
            val list = mutableListOf<Item>()
            value?.items?.forEach {
                list += Item(ItemType.ORDER_OFFER, it)
            }
            items = list.toList()
        }

    // Assigning the same value again still forces a full redraw.
    var showMoreEnabled: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    // Shares items with order, so whichever of the two was set last decides what is shown.
    var products: List<ShoppingCartItem> = emptyList()
        set(value) {
            field = value
            val list = mutableListOf<Item>()
            value.forEach {
                list += Item(ItemType.ORDER_OFFER, it)
            }
            items = list.toList()
        }

    private var items: List<Item> = emptyList()
        // Keeping the setter private makes every rebuild go through this notify call.
        private set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // For example, five items with showMoreEnabled false give 3 rows, and two items give 2.
        return if(showMoreEnabled) { items.size } else { if(items.size > 3) 3 else items.size }
    }

    override fun getItemViewType(position: Int): Int {
        // ItemType has only ORDER_OFFER, so every position reports ordinal 0.
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        // Only ORDER_OFFER has a layout here, and the trailing !! requires every view type to be
        // that one.
        return if(viewType == ItemType.ORDER_OFFER.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_cart_item, parent, false)
            ViewHolder.OrderOfferViewHolder(view)
        } else {
            null
        }!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull yields null for an out-of-range position, so every field below is read through
        // ?. and stays empty.
        val item = items.getOrNull(position)
        val view = holder.itemView

        when(holder) {
            is ViewHolder.OrderOfferViewHolder -> {
                // The order is read when the row is tapped, but the item is the one captured at
                // bind time. A tap only goes through when the item has a page and is not from the
                // marketplace.
                view.setOnClickListener {
                    // Items of the pharmacy with id 10 are not clickable
                    if(order?.pharmacy?.id != 10L && item?.orderItem?.page != null && !item.orderItem?.isFromMarketplace.orFalse()) {
                        listener.onItemClicked(item?.orderItem?.page ?: "")
                    }
                }
                // The product id is formatted into the image URL string resource.
                Picasso.get().load(view.context.getString(R.string.image_url_product_small, item?.orderItem?.productId)).into(view.imageCartProduct)
                view.labelCartProductName.text = item?.orderItem?.name
                view.labelCartItemPrice.text = item?.orderItem?.let { it.price.toCurrency() }
                // orZero turns a missing original price into 0.0, so the original price label is
                // hidden both for null and for zero.
                if(item?.orderItem?.priceOriginal.orZero() != 0.0) {
                    view.labelCartItemOriginalPrice.visible()
                    view.labelCartItemOriginalPrice.text = item?.orderItem?.let { it.priceOriginal.toCurrency() }
                } else {
                    view.labelCartItemOriginalPrice.gone()
                }
                // Quantity is shown as plain text and the picker is hidden, so rows cannot be
                // edited.
                view.labelItemQuantity.visible()
                view.labelItemQuantity.text = item?.orderItem?.quantity?.toString()
                view.cartQuantityPicker.gone()

                // Virtual stock takes precedence, so the order status is not shown for such items.
                if(item?.orderItem?.isVirtualStock.orFalse()) {
                    view.cardAttention.visible()
                    view.cardAttention.feedbackDescription = view.context.getString(R.string.feedback_virtual_stock_product_description)
                } else {
                    // The card is shown for any non-null status and hidden when there is no
                    // status.
                    item?.orderItem?.orderStatus?.let {
                        view.cardAttention.visible()

                        when(it) {
                            OrderItemStatus.ADDED -> {
                                view.cardAttention.feedbackDescription = view.context.getString(R.string.feedback_item_added)
                                view.cardAttention.feedbackType = Feedback.FeedbackType.SUCCESS
                                view.cardAttention.setBackgroundColor(ContextCompat.getColor(view.context, R.color.success_background))
                            }
                            OrderItemStatus.MODIFIED -> {
                                // Only the text changes here, so the card keeps whatever feedback
                                // type and background it already had.
                                view.cardAttention.feedbackDescription = view.context.getString(R.string.feedback_item_modified)
                            }
                            OrderItemStatus.DELETED -> {
                                view.cardAttention.feedbackDescription = view.context.getString(R.string.feedback_item_deleted)
                                view.cardAttention.feedbackType = Feedback.FeedbackType.ERROR
                                view.cardAttention.setBackgroundColor(ContextCompat.getColor(view.context, R.color.red_4))
                            }
                            else -> {}
                        }
                    } ?: run {
                        view.cardAttention.gone()
                    }
                }
            }
        }
    }

    data class Item(
            val type: ItemType,
            val orderItem: ShoppingCartItem? = null
    )

    // Being sealed lets the when in onBindViewHolder match on its subclasses by type.
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class OrderOfferViewHolder(view: View) : ViewHolder(view)
    }

    enum class ItemType {
        ORDER_OFFER
    }

    interface AdapterListener {
        fun onItemClicked(page: String)
    }
}
