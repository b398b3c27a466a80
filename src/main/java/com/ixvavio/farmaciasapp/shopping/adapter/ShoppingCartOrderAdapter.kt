/*
 * Shows one row per pharmacy cart. Each row binds the pharmacy logo, open or closed styling,
 * delivery time, a minimum-order progress bar and a nested list of that cart's products. Setting
 * shoppingCart rebuilds the row list from its carts, while setting shoppingCartInfo only redraws,
 * because that value is read only while binding. Each bind creates a fresh
 * ShoppingCartOrderItemsAdapter with this adapter as its listener, so item deletions, quantity
 * changes and clicks pass through here to the outer listener. The expanded state reported with
 * edits is kept in showMoreStatus and reapplied on later binds.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.getHourAndDay
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_shopping_cart_order.view.*

class ShoppingCartOrderAdapter constructor(private val listener: ShoppingCartOrderAdapterListener)
    :
    RecyclerView.Adapter<ShoppingCartOrderViewHolder>(),
    ShoppingCartOrderItemsAdapterListener {

    // Row models built from shoppingCart. It stays null until a cart is set, and getItemCount then
    // reports 0.
    private var items: List<ShoppingCartOrderAdapterItem>? = null

    var shoppingCart: ShoppingCart? = null
        set(value) {
            field = value
            setItems(
                buildList {
                    // Reads field, which was assigned just above, so the new value is the one
                    // used. Each cart becomes one SHOP_CART_ORDER row, and a null cart or null
                    // carts list gives an empty list.
                    field?.carts?.forEach {
                        add(
                            ShoppingCartOrderAdapterItem(
                                type = ShoppingCartOrderAdapterType.SHOP_CART_ORDER,
                                cart = it
                            )
                        )
                    }
                }
            )
        }

    var shoppingCartInfo: ShoppingCartInfo? = null
        set(value) {
            field = value
            // The row list is not rebuilt here, since existing rows only need rebinding to pick up
            // the new pickup setting.
            notifyDataSetChanged()
        }

    private fun setItems(value: List<ShoppingCartOrderAdapterItem>) {
        items = value
        notifyDataSetChanged()
    }

    // Expanded state that the nested adapters report through onDeleteItem and
    // onChangeItemQuantity. It is shared by all rows, so it is reapplied to every row with more
    // than three products, not only the edited one.
    private var showMoreStatus: Boolean = false

    override fun getItemViewType(position: Int): Int {
        // The non-null assertion relies on RecyclerView asking only for positions below
        // getItemCount, which is 0 while items is null.
        return items!![position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShoppingCartOrderViewHolder {
        // Whatever viewType is passed, the same row layout and holder are created.
        return ShoppingCartOrderViewHolder.ShoppingCartOrderItemViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.row_shopping_cart_order, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ShoppingCartOrderViewHolder, position: Int) {
        // getOrNull lets item be null, which is why every read below is null-safe.
        val item = items?.getOrNull(position)
        when (holder) {
            is ShoppingCartOrderViewHolder.ShoppingCartOrderItemViewHolder -> {
                holder.itemView.apply {

                    // Image from URL
                    Picasso.get().load(
                        context.getString(
                            R.string.image_url_pharmacy_small,
                            item?.cart?.pharmacy?.id?.toString()
                        )
                    )
                        .into(
                            imageShoppingCartPharmacyLogo
                        )

                    // A cart counts as closed only when isOpen is exactly false, so a null isOpen
                    // is styled as open. Both branches set the filter and text colour because
                    // holders are recycled and would otherwise keep the previous row's styling.
                    if (item?.cart?.isOpen == false) {
                        cardAttention.visibility = (View.VISIBLE)
                        var matrix = ColorMatrix()
                        // Saturation 0 turns the logo greyscale, and the else branch's 1 restores
                        // full colour.
                        matrix.setSaturation(0f)
                        imageShoppingCartPharmacyLogo.colorFilter = ColorMatrixColorFilter(matrix)
                        labelShoppingPharmacyName.setTextColor(
                            resources.getColor(
                                R.color.label_color_light
                            )
                        )
                    } else {
                        cardAttention.visibility = (View.GONE)
                        var matrix = ColorMatrix()
                        matrix.setSaturation(1f)
                        imageShoppingCartPharmacyLogo.colorFilter = ColorMatrixColorFilter(matrix)
                        labelShoppingPharmacyName.setTextColor(
                            resources.getColor(
                                R.color.label_color
                            )
                        )
                    }
                    // Virtual stock notice, shown when the cart holds virtual stock products
                    feedbackOrderModified.apply {
                        feedbackTitle =
                            holder.itemView.context.getString(R.string.feedback_virtual_stock_pharmacy_title)
                        feedbackDescription =
                            holder.itemView.context.getString(R.string.feedback_virtual_stock_pharmacy_description)
                        feedbackIcon = null
                        feedbackType = (Feedback.FeedbackType.ALERT)
                        // Shown only when the cart has more than one product and at least one of
                        // them is virtual stock. For example, a cart with a single virtual-stock
                        // product keeps the notice hidden.
                        visibility = item?.cart?.products?.size.orZero().let {
                            if (it > 1) {
                                if (item?.cart?.products?.find { productItem -> productItem.isVirtualStock } != null) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            } else {
                                View.GONE
                            }
                        }
                    }

                    // Visibility depends on ranking being non-null, while the label text comes
                    // from rating_2.
                    if (item?.cart?.pharmacy?.ranking != null) {
                        imageStar.visibility = View.VISIBLE
                        labelEvaluated.visibility = View.VISIBLE
                    } else {
                        imageStar.visibility = View.GONE
                        labelEvaluated.visibility = View.GONE
                    }

                    labelEvaluated.text = item?.cart?.pharmacy?.rating_2
                    labelShoppingPharmacyName.text = item?.cart?.pharmacy?.name
                    // These click handlers capture the item and position from this bind.
                    imageShoppingCartPharmacyLogo.setOnClickListener {
                        item?.cart?.pharmacy?.let {
                            listener.onPharmacyClicked(it.id)
                        }
                    }
                    labelShoppingPharmacyName.setOnClickListener {
                        item?.cart?.pharmacy?.let {
                            listener.onPharmacyClicked(it.id)
                        }
                    }
                    imageViewDeletePharmacy.setOnClickListener {
                        item?.cart?.pharmacy?.let {
                            listener.onDeletePharmacy(it, position)
                        }
                    }
                    // A missing subtotal falls back to 0.0. The same value is shown as the price
                    // and fed to the progress bar.
                    val subtotal = item?.cart?.subtotal ?: 0.0
                    labelTotalOrderPrice.text = subtotal.toCurrency()
                    // Uses the first DELIVERY total. A positive shipping cost shows both time and
                    // price; otherwise only the time is shown, and that string goes through
                    // toSpanned.
                    item?.cart?.totals?.find { it.shippingType == "DELIVERY" }?.let { total ->
                        labelTimeShipping.visibility = (View.VISIBLE)
                        imageDelivery.visibility = (View.VISIBLE)
                        val shippingTime =
                            total.shippingTime.minutes.getHourAndDay()
                        val shippingCost = total.shippingCost.toCurrency()
                        labelTimeShipping.text =
                            if (total.shippingCost > 0) {
                                resources.getString(
                                    R.string.label_shipping_time_and_price,
                                    shippingTime,
                                    shippingCost
                                )
                            } else {
                                resources.getString(
                                    R.string.label_shipping_time_without_price,
                                    shippingTime,
                                ).toSpanned()
                            }
                    } ?: run {
                        // INVISIBLE rather than GONE keeps the space these views take in the row.
                        labelTimeShipping.visibility = (View.INVISIBLE)
                        imageDelivery.visibility = (View.INVISIBLE)
                    }

                    // With no authorized pickup person, the DELIVERY total drives the progress
                    // bar; otherwise the PICKUP total does.
                    val shippingTotal = if (shoppingCartInfo?.pickupAuthorizedPerson.isNullOrEmpty()) {
                        item?.cart?.totals?.find { it.shippingType == "DELIVERY" }
                    } else {
                        item?.cart?.totals?.find { it.shippingType == "PICKUP" }
                    }
                    // The bar is hidden when there is no total or when both thresholds are zero or
                    // less. For example, minimumOrderValue 0 with minimumFreeShipping 50 still
                    // goes to setValues.
                    if (shippingTotal == null || (shippingTotal.minimumOrderValue <= 0 && shippingTotal.minimumFreeShipping <= 0)) {
                        minimumOrderProgressBarSection.visibility = View.GONE
                    } else {
                        minimumOrderProgressBarSection.setValues(
                            shippingTotal.minimumOrderValue,
                            shippingTotal.minimumFreeShipping,
                            subtotal
                        )
                    }

                    // A new layout manager and nested adapter are built on every bind. Passing
                    // this adapter as the listener routes the nested callbacks to the overrides at
                    // the end of this class.
                    recyclerViewShoppingCartOrderItems.layoutManager = LinearLayoutManager(context)
                    val adapter =
                        ShoppingCartOrderItemsAdapter(this@ShoppingCartOrderAdapter)
                    adapter.orderItems = item?.cart?.products
                    adapter.pharmacyId = item?.cart?.pharmacy?.id
                    recyclerViewShoppingCartOrderItems.adapter = adapter

                    // Show more button
                    if ((item?.cart?.products?.size ?: 0) > 3) {
                        // The toggle appears only for more than three products, and each bind
                        // resets it to the collapsed text and down arrow.
                        labelMoreProducts.visibility = View.VISIBLE
                        imageViewMoreProducts.visibility = View.VISIBLE
                        labelMoreProducts.text = context.getString(
                            R.string.show_all_products
                        )
                        imageViewMoreProducts.setImageResource(R.drawable.ic_arrow_down_outline)

                        // Only a true status is pushed, so otherwise the nested adapter keeps its
                        // own initial showMoreEnabled.
                        if (showMoreStatus) {
                            adapter.showMoreEnabled = showMoreStatus
                        }

                        // The label and arrow change only here, whenever the nested adapter
                        // reports its expanded state.
                        adapter.onShowMoreItemsListener = object : OnShowMoreItemsListener {
                            override fun onShowMoreItems(enable: Boolean) {
                                if (enable) {
                                    labelMoreProducts.text = context.getString(
                                        R.string.label_show_minus_products
                                    )
                                    imageViewMoreProducts.setImageResource(R.drawable.ic_arrow_up_outline)
                                } else {
                                    labelMoreProducts.text = context.getString(
                                        R.string.show_all_products
                                    )
                                    imageViewMoreProducts.setImageResource(R.drawable.ic_arrow_down_outline)
                                }
                            }
                        }

                        labelMoreProducts.setOnClickListener {
                            // Flips the nested adapter's state. The text and arrow are not changed
                            // here but by onShowMoreItems above.
                            adapter.showMoreEnabled = !adapter.showMoreEnabled
                        }
                    } else {
                        labelMoreProducts.visibility = View.GONE
                        imageViewMoreProducts.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDeleteItem(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        showMoreEnabled: Boolean
    ) {
        // Forwards the deletion, then records the nested list's expanded state so the next bind
        // reapplies it.
        listener.onDeleteItem(shoppingCartItem, pharmacyId)
        showMoreStatus = showMoreEnabled
    }

    override fun onChangeItemQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int,
        showMoreEnabled: Boolean,
    ) {
        // Same as onDeleteItem, with the new quantity forwarded to the outer listener.
        listener.onChangeItemQuantity(shoppingCartItem, pharmacyId, quantity)
        showMoreStatus = showMoreEnabled
    }

    override fun onShoppingCartItemClicked(
        page: String,
        pharmacyId: Long
    ) {
        // Passed straight through to the outer listener with no change to the expanded state.
        listener.onShoppingCartItemClicked(page, pharmacyId)
    }

}
