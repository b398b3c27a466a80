/*
 * Shows shopping cart items as rows in a RecyclerView, collapsed to the first three unless the
 * show-more flag is set. Assigning orderItems wraps each cart item in a
 * ShoppingCartOfferAdapterItem of type SHOP_CART_ITEM and redraws the list. Binding then fills
 * each row's price, image, name, quantity picker and stock or price notices. User actions on a row
 * are not applied here: they go to the listener together with pharmacyId and the current
 * showMoreEnabled value. Toggling showMoreEnabled redraws the list and reports the new value to
 * onShowMoreItemsListener.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R as CoreR
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.HorizontalDivider
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.QuantityPicker
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso

class ShoppingCartOrderItemsAdapter(val listener : ShoppingCartOrderItemsAdapterListener) : RecyclerView.Adapter<ShoppingCartOrderItemsViewHolder>() {

    /**
     * Decides whether getItemCount caps the list at three rows, and is also passed along with
     * every quantity and delete callback.
     */
    var showMoreEnabled = false
        set(value) {
            field = value
            this.notifyDataSetChanged()
            // Runs after notifyDataSetChanged, so the listener sees the flag already applied to
            // the list.
            onShowMoreItemsListener?.onShowMoreItems(showMoreEnabled)
        }

    // itemOffers Start
    private var itemOffers: MutableList<ShoppingCartOfferAdapterItem>? = null
    /**
     * Every change of the backing list goes through here, so the RecyclerView is redrawn in full
     * and no finer change events are sent.
     */
    private fun setItemOffers(itemOffers: MutableList<ShoppingCartOfferAdapterItem>?) {
        this.itemOffers = itemOffers
        this.notifyDataSetChanged()
    }
    // itemOffers End

    // orderItems Start
    var orderItems: List<ShoppingCartItem>? = null
        set(value) {
            // Replacing the items rebuilds the wrapped list from scratch; assigning null yields an
            // empty list, not null, so the adapter shows zero rows.
            field = value
            val mutableList = mutableListOf<ShoppingCartOfferAdapterItem>()
            field?.forEach {
                mutableList.add(
                    ShoppingCartOfferAdapterItem(
                        ShoppingCartOrderItemsAdapterType.SHOP_CART_ITEM,
                        it
                    )
                )
            }
            this.setItemOffers(mutableList)
    }
    // orderItems End

    var onShowMoreItemsListener : OnShowMoreItemsListener? = null
    /**
     * Every listener call below needs this; while it is null, clicks, quantity changes and
     * deletions are silently dropped.
     */
    var pharmacyId : Long? = null

    override fun getItemViewType(position: Int): Int {
        // The RecyclerView asks only for positions below getItemCount, which is zero while
        // itemOffers is null.
        return itemOffers!!.get(position).typeOrderItems.ordinal
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ShoppingCartOrderItemsViewHolder {
        // The view type is not used: every row inflates row_cart_item into the same holder class.
        val layoutInflater = LayoutInflater.from(parent.context).inflate(R.layout.row_cart_item, parent, false)
        return ShoppingCartOrderItemsViewHolder.ShoppingCartItemOrderItemsViewHolder(layoutInflater)
    }

    override fun getItemCount(): Int {
        // With five items this returns 3 until showMoreEnabled is true, then 5; with two items it
        // returns 2 either way.
        return if (showMoreEnabled || ((itemOffers?.size ?: 0)) <= 3) {
            itemOffers?.size ?: 0
        } else {
            3
        }
    }

    override fun onBindViewHolder(
        holderOrderItems: ShoppingCartOrderItemsViewHolder,
        position: Int
    ) {
        // If item is null, every field below reads as null or zero, so the row shows no price and
        // its picker is hidden.
        val item = itemOffers?.getOrNull(position)
        when (holderOrderItems) {
            is ShoppingCartOrderItemsViewHolder.ShoppingCartItemOrderItemsViewHolder -> {
                val viewHolder = holderOrderItems as ShoppingCartOrderItemsViewHolder.ShoppingCartItemOrderItemsViewHolder
                val itemView = viewHolder.itemView

                itemView.findViewById<Label>(CoreR.id.labelCartItemPrice).text = item?.shoppingCartItem?.price?.toCurrency()
                // The click reaches the listener only when both the item's page and pharmacyId are
                // present; otherwise it does nothing.
                itemView.setOnClickListener {
                    item?.shoppingCartItem?.page?.let {
                        pharmacyId?.let { pharmacyId ->
                            listener.onShoppingCartItemClicked(it, pharmacyId)
                        }
                    }
                }

                // The image URL is a string resource formatted with the product id, and Picasso
                // loads it asynchronously into this row's image view.
                Picasso.get()
                    .load(itemView.context.getString(R.string.image_url_product_small, item?.shoppingCartItem?.productId?.toString()))
                    .into(itemView.findViewById<ImageView>(CoreR.id.imageCartProduct))
                itemView.findViewById<Label>(CoreR.id.labelCartProductName).text = item?.shoppingCartItem?.name
                // A missing stock counts as zero, which hides the quantity picker further down.
                val stock = item?.shoppingCartItem?.stock ?: 0
                if (stock > 0) {
                    val priceOriginal = item?.shoppingCartItem?.priceOriginal.orZero()
                    val price = item?.shoppingCartItem?.price.orZero()
                    // Example: priceOriginal 120 and price 100 show a struck-through 120 beside
                    // 100; equal prices hide the original price.
                    if (priceOriginal > price) {
                        itemView.findViewById<Label>(CoreR.id.labelCartItemOriginalPrice).visibility = View.VISIBLE
                        itemView.findViewById<Label>(CoreR.id.labelCartItemOriginalPrice).text = item?.shoppingCartItem?.priceOriginal?.toCurrency()
                        itemView.findViewById<Label>(CoreR.id.labelCartItemOriginalPrice).paintFlags =
                            itemView.findViewById<Label>(CoreR.id.labelCartItemOriginalPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        itemView.findViewById<Label>(CoreR.id.labelCartItemOriginalPrice).visibility = View.GONE
                    }

                    itemView.findViewById<QuantityPicker>(CoreR.id.cartQuantityPicker).apply {
                        // The picker range follows stock, so stock 4 allows values 1 to 4.
                        minValue = 1
                        maxValue = stock
                        currentValue = item?.shoppingCartItem?.quantity ?: 0
                        // The callbacks send the requested quantity, one below or above the stored
                        // one, and this adapter does not change the item itself.
                        onDecrement = {
                            item?.shoppingCartItem?.let { shopingCartItem ->
                                pharmacyId?.let { pharmacyId ->
                                    listener.onChangeItemQuantity(
                                        shopingCartItem,
                                        pharmacyId,
                                        shopingCartItem.quantity - 1,
                                        showMoreEnabled
                                    )
                                }
                            }
                        }
                        onIncrement = {
                            item?.shoppingCartItem?.let { shopingCartItem ->
                                pharmacyId?.let { pharmacyId ->
                                    listener.onChangeItemQuantity(
                                        shopingCartItem,
                                        pharmacyId,
                                        shopingCartItem.quantity + 1,
                                        showMoreEnabled
                                    )
                                }
                            }
                        }
                        // Checked right after currentValue is assigned, so a row whose picker ends
                        // up below 1 asks the listener to delete the item during binding, with no
                        // user action.
                        if (currentValue < 1) {
                            if (item != null && item.shoppingCartItem != null) {
                                pharmacyId?.let {
                                    listener.onDeleteItem(item.shoppingCartItem, it, showMoreEnabled)
                                }
                            }
                        }
                    }
                }

                // Hidden for zero or missing stock, so a row without stock shows no picker even
                // when the out-of-stock branch below is skipped.
                itemView.findViewById<QuantityPicker>(CoreR.id.cartQuantityPicker).visibility =
                    if (stock > 0) View.VISIBLE else View.GONE
                if (stock <= 0) {
                    itemView.findViewById<Label>(CoreR.id.labelCartItemOriginalPrice).visibility = View.GONE
                }
                // Every notice, the delete button, the virtual-stock label and the divider are
                // hidden first because rows are recycled; the branches below only turn on what
                // applies to this item.
                itemView.findViewById<Feedback>(CoreR.id.cardAttention).visibility =
                    View.GONE
                itemView.findViewById<Feedback>(CoreR.id.cardAttentionTop).visibility =
                    View.GONE
                itemView.findViewById<ImageView>(CoreR.id.buttonDeleteItem).visibility =
                    View.GONE
                itemView.findViewById<Label>(CoreR.id.labelStockVirtual).visibility = View.GONE
                itemView.findViewById<HorizontalDivider>(CoreR.id.dividerCardAttentions).visibility =
                    View.GONE

                // The three cases exclude each other: out of stock takes precedence over virtual
                // stock, which takes precedence over the stock and price change notices.
                if (item?.shoppingCartItem?.stock == 0) {
                    itemView.findViewById<ImageView>(CoreR.id.buttonDeleteItem).apply {
                        // Deleting reports the item with pharmacyId and the current
                        // showMoreEnabled value, the same way as the automatic deletion above.
                        setOnClickListener {
                            item.shoppingCartItem
                            pharmacyId?.let {
                                listener.onDeleteItem(item.shoppingCartItem, it, showMoreEnabled)
                            }
                        }
                    }
                    itemView.findViewById<Feedback>(CoreR.id.cardAttentionTop).apply {
                        // A recycled row may carry the price change notice: back to the out-of-stock one.
                        feedbackType = Feedback.FeedbackType.ALERT
                        feedbackDescription = itemView.context.getString(R.string.feedback_product_unavailable)
                        // Clears the background color that the price change branch sets on this
                        // same view.
                        background = null
                        visibility = View.VISIBLE
                    }
                    itemView.findViewById<ImageView>(CoreR.id.buttonDeleteItem).visibility =
                        View.VISIBLE
                    itemView.findViewById<QuantityPicker>(CoreR.id.cartQuantityPicker).visibility =
                        View.GONE
                } else if (item?.shoppingCartItem?.isVirtualStock == true) {
                    // Virtual stock shows its label and an explanatory notice, but never the stock
                    // or price change notices.
                    itemView.findViewById<Label>(CoreR.id.labelStockVirtual).visibility = View.VISIBLE

                    itemView.findViewById<Feedback>(CoreR.id.cardAttention).apply {
                        visibility = View.VISIBLE
                        feedbackDescription = itemView.context.getString(R.string.feedback_virtual_stock_product_description)
                    }
                } else {
                    // The stock change and price change notices are checked independently and use
                    // separate cards, so both can appear on one row.
                    if (item?.shoppingCartItem?.forcedStockChange == true) {
                        itemView.findViewById<Feedback>(CoreR.id.cardAttention).apply {
                            visibility = View.VISIBLE
                            feedbackDescription = itemView.context.getString(R.string.feedback_stock_changed)
                        }

                        itemView.findViewById<QuantityPicker>(CoreR.id.cartQuantityPicker).resolveQuantityPickerStateMaxValueReached()
                    }

                    if (item?.shoppingCartItem?.hasChanged == true) {
                        itemView.findViewById<Feedback>(CoreR.id.cardAttentionTop).apply {
                            feedbackIcon = null
                            feedbackType = Feedback.FeedbackType.NEW
                            feedbackDescription = itemView.context.getString(R.string.feedback_price_changed)
                            // Unlike the out-of-stock notice, this one drops the icon and gets a
                            // fixed background color.
                            setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.alert_box_dialog))
                            visibility = View.VISIBLE
                        }
                    }

                    item?.shoppingCartItem?.let {
                        // The divider separates the two notice cards, so it shows only when both
                        // the stock change and the price change notices are visible.
                        itemView.findViewById<HorizontalDivider>(CoreR.id.dividerCardAttentions).visibility =
                            if ((it.forcedStockChange && it.hasChanged)) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                    }
                }
            }
        }
    }
}
