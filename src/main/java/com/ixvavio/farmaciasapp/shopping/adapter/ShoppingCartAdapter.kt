/*
 * Turns a shopping cart into a flat list of rows of four kinds for a RecyclerView, and binds each
 * row. User actions are passed on to an AdapterListener rather than handled here. Assigning
 * shoppingCart rebuilds the private row list, and every assignment to that list redraws all rows.
 * Each row's view type is its enum ordinal. onCreateViewHolder maps the ordinal back to a layout
 * and a holder subclass, and onBindViewHolder branches on the holder's class. The address row
 * reads the adapter's own address field when bound, so address and cart can be set in either
 * order.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.QuantityPicker
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.shopping.R
import com.squareup.picasso.Picasso

class ShoppingCartAdapter(
    private val listener: AdapterListener
): RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder>() {
    /**
     * Stays null until shoppingCart is first assigned, even if null is assigned. Until then
     * getItemCount reports 0, so getItemViewType and onBindViewHolder never reach their `!!`.
     */
    private var items: List<ShoppingCartAdapterItem>? = null
    private set(value) {
        field = value
        notifyDataSetChanged()
    }

    /**
     * The setter only redraws. It does not rebuild items, because the address row's binding reads
     * this field directly.
     */
    var address: Address? = null
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    /**
     * Even a null cart yields two rows: address and add-more. A cart with two packages holding 3
     * and 1 items yields 1 + (1+3) + (1+1) + 1 = 8 rows.
     */
    var shoppingCart: ShoppingCart? = null
    set(value) {
        field = value
        // Flatten the cart: an address row first, then a header row per pharmacy followed by its items, and an "add more" row last
        val newItems = ArrayList<ShoppingCartAdapterItem>()
        // Copies the address as it is now into the row data, but binding ignores this copy.
        newItems.add(ShoppingCartAdapterItem(ShoppingCartAdapterType.ADDRESS, address = this.address))
        // orderId is one-based, so the first package is shown as order 1.
        value?.packages?.forEachIndexed { pkgIndex, pkg ->
            newItems.add(ShoppingCartAdapterItem(ShoppingCartAdapterType.PHARMACY_HEADER,
                pharmacyName = pkg.pharmacy.name,
                pharmacyImage = pkg.pharmacy.picture?.mediumSize,
                smartAction = pkg.pharmacy.smartAction,
                orderId = pkgIndex + 1))
            pkg.items.forEach { shopCartItem ->
                newItems.add(ShoppingCartAdapterItem(ShoppingCartAdapterType.SHOP_CART_ITEM, shoppingCartItem = shopCartItem))
            }
        }
        newItems.add(ShoppingCartAdapterItem(ShoppingCartAdapterType.ADD_MORE))
        items = newItems
    }


    /**
     * The adapter never changes the cart itself. The caller must apply these requests and reassign
     * shoppingCart to see the change.
     */
    interface AdapterListener {
        fun onAddMoreClicked()
        fun onDeleteItem(item: ShoppingCartItem)
        fun onChangeItemQuantity(item: ShoppingCartItem, quantity: Int)
        fun onActionClicked(action: SmartAction)
    }

    /**
     * Ordinals double as RecyclerView view types. Both creation and lookup go through ordinal, so
     * reordering entries stays consistent.
     */
    enum class ShoppingCartAdapterType {
        PHARMACY_HEADER,
        SHOP_CART_ITEM,
        ADD_MORE,
        ADDRESS
    }

    /**
     * Only the fields that matter for the row's type are filled; the rest stay null.
     */
    data class ShoppingCartAdapterItem(
        val type: ShoppingCartAdapterType,
        val pharmacyName: String? = null,
        val pharmacyImage: String? = null,
        val smartAction: SmartAction? = null,
        val orderId: Int? = null,
        val shoppingCartItem: ShoppingCartItem? = null,
        val address: Address? = null
    )

    /**
     * The holders keep no view references, so onBindViewHolder looks up every view with
     * findViewById on each bind.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class PharmacyHeaderViewHolder(view: View) : ViewHolder(view)
        class ShoppingCartItemViewHolder(view: View) : ViewHolder(view)
        class AddMoreCartViewHolder(view: View) : ViewHolder(view)
        class AddressViewHolder(view: View) : ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return items!![position].type.ordinal
    }

    /**
     * Any view type that is not one of the four ordinals throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            ShoppingCartAdapterType.PHARMACY_HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_cart_pharmacy_header, parent, false)
                ViewHolder.PharmacyHeaderViewHolder(view)
            }
            ShoppingCartAdapterType.SHOP_CART_ITEM.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_cart_item, parent, false)
                ViewHolder.ShoppingCartItemViewHolder(view)
            }
            ShoppingCartAdapterType.ADD_MORE.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_cart_add_more, parent, false)
                ViewHolder.AddMoreCartViewHolder(view)
            }

            ShoppingCartAdapterType.ADDRESS.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.row_cart_address_header, parent, false)
                ViewHolder.AddressViewHolder(view)
            }
            else -> throw NullPointerException()
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Suppresses the lint check for the literal currency text built for the price label.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items!![position]
        if (holder is ViewHolder.PharmacyHeaderViewHolder) {
            holder.itemView.findViewById<Label>(R.id.labelCartPharmacyName).text = item.pharmacyName
            holder.itemView.findViewById<Label>(R.id.labelCartOrderIndex).text =
                holder.itemView.context?.getString(R.string.label_cart_order_index, item.orderId?.toString())

            Picasso.get().load(item.pharmacyImage).into(holder.itemView.findViewById<ImageView>(R.id.imageCartPharmacyGroupLogo))

            // Set again on every bind because holders are recycled. If the package has no
            // smartAction, a click does nothing.
            holder.itemView.setOnClickListener {
                item.smartAction?.let {
                    listener.onActionClicked(it)
                }
            }

        } else if (holder is ViewHolder.ShoppingCartItemViewHolder) {

            Picasso.get().load(item.shoppingCartItem?.offer?.product?.picture?.smallSize).into(holder.itemView.findViewById<ImageView>(R.id.imageCartProduct))
            holder.itemView.findViewById<Label>(R.id.labelCartProductName).text = item.shoppingCartItem?.offer?.product?.name
            holder.itemView.findViewById<Label>(R.id.labelCartProductBrand).text = item.shoppingCartItem?.offer?.product?.brand?.name

            // Requires shoppingCartItem to be present, which holds for every SHOP_CART_ITEM row
            // built by the shoppingCart setter.
            holder.itemView.findViewById<TextLink>(R.id.buttonRemoveCartItem).setOnClickListener {
                listener.onDeleteItem(item.shoppingCartItem!!)
            }

            // The upper bound falls back to 0 when the offer is missing. The callbacks compute
            // current quantity ±1 from the item's own quantity, not from the picker's shown value.
            // For example, quantity 3 asks for 2 or 4.
            holder.itemView.findViewById<QuantityPicker>(R.id.cartQuantityPicker).let {
                it.minValue = 1
                it.maxValue = item.shoppingCartItem?.offer?.unitsForCheckout ?: 0
                it.currentValue = item.shoppingCartItem?.quantity ?: 0
                it.onDecrement = {
                    val sItem = item.shoppingCartItem!!
                    listener.onChangeItemQuantity(sItem, sItem.quantity - 1)
                }

                it.onIncrement = {
                    val sItem = item.shoppingCartItem!!
                    listener.onChangeItemQuantity(sItem, sItem.quantity + 1)
                }
            }

            // Line total is quantity times unit price, with two decimals. For example, 3 × 4.5
            // gives 13.50. String.format uses the default locale, so the separator may be a comma.
            holder.itemView.findViewById<Label>(R.id.labelCartItemPrice).text = "R$ %.2f".format(item.shoppingCartItem!!.quantity * item.shoppingCartItem.offer!!.price)

            // Both branches set all five visibilities, because a recycled view keeps the state
            // from its previous row. Missing stock data counts as unavailable.
            if ( (item.shoppingCartItem?.offer?.unitsAvailable ?: 0) > 0 ) {
                holder.itemView.findViewById<RelativeLayout>(R.id.imageCartProductAlpha).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.labelCartProductNameAlpha).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.labelCartProductBrandAlpha).visibility = View.GONE

                holder.itemView.findViewById<LinearLayout>(R.id.layoutQuantity).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.layoutUnavailable).visibility = View.GONE
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.imageCartProductAlpha).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.labelCartProductNameAlpha).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.labelCartProductBrandAlpha).visibility = View.VISIBLE

                holder.itemView.findViewById<LinearLayout>(R.id.layoutQuantity).visibility = View.GONE
                holder.itemView.findViewById<LinearLayout>(R.id.layoutUnavailable).visibility = View.VISIBLE
            }

        } else if (holder is ViewHolder.AddMoreCartViewHolder) {
            holder.itemView.findViewById<TextLink>(R.id.buttonCartAddMore).setOnClickListener {
                listener.onAddMoreClicked()
            }

        } else if (holder is ViewHolder.AddressViewHolder) {
            // With no address, the label keeps whatever text the view already had.
            address?.let {
                holder.itemView.findViewById<Label>(R.id.labelCartDeliveryAddressDescription).text = createAddress(it)
            }
        }
    }

    /**
     * Builds a single-line address, and never actually returns null. The complement and its
     * trailing comma appear only when it is not blank. A null number leaves an empty slot between
     * commas. For example: "Rua A, 10, Centro, X - SP, CEP: 01000".
     */
    private fun createAddress(address: Address) : String? {
        val city = address.city
        val state = address.state
        return "${address.street}, ${address.number ?: ""}, ${if (address.complement.isNullOrBlank()) "" else "${address.complement}, "}${address.neighborhood}, ${city} - ${state}, CEP: ${address.postalCode}"
    }

}
