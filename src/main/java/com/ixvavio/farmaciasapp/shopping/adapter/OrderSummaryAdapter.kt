/*
 * Builds the scrollable checkout summary list: a delivery-address row, one selectable row per
 * shopping-cart alternative, then order totals and either payment rows or a login prompt, closed
 * by an empty footer row. Assigning shoppingCartAlternatives rebuilds the list from scratch.
 * Assigning checkoutSummary rebuilds it again and then appends the total, payment and installment
 * rows, so it must come after the alternatives and after userLogged, which it reads. Each row is
 * an Item whose ItemType ordinal serves as the RecyclerView view type; onCreateViewHolder maps
 * that type to one layout and onBindViewHolder fills it. Clicks in the rows are forwarded to the
 * AdapterListener, and the resulting selection and installment state comes back through property
 * setters that redraw every row.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.RadioButton
import com.ixvavio.farmaciasapp.core.ui.TagView
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.toSpanned
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.AddressTransient
import com.ixvavio.farmaciasapp.io.model.CheckoutSummary
import com.ixvavio.farmaciasapp.io.model.InstallmentRate
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartAlternative
import com.ixvavio.farmaciasapp.io.model.Tag
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.useCase.InstallmentUC
import com.squareup.picasso.Picasso

/**
 * Apart from toggling installmentsOpened, nothing here changes the selected cart, payment or
 * installment; the caller must assign the new state for the rows to change.
 */
class OrderSummaryAdapter(internal val listener: AdapterListener) : RecyclerView.Adapter<OrderSummaryAdapter.ViewHolder>() {

    /**
     * Read only when binding the pharmacy pickup block, where its name is shown if the order has
     * no pickup name; assigning redraws all rows.
     */
    var user: User? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * The address row reads this field at bind time, not the copy stored in its Item, so assigning
     * it alone is enough to update that row.
     */
    var address: Address? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Has no setter and is read only when checkoutSummary is assigned, where it chooses between
     * the payment rows and the login row. It must therefore be set before that assignment, and a
     * later change shows only after checkoutSummary is assigned again.
     */
    var userLogged = false
    /**
     * Backs getItemCount and the view types, and stays null, showing no rows, until
     * shoppingCartAlternatives is first assigned. Reassigning it redraws the whole list, but
     * in-place changes such as addAll do not notify by themselves.
     */
    private var items: MutableList<Item>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Rebuilding here discards any total, payment or login rows added by checkoutSummary, so
     * assigning alternatives after the summary leaves only the address, option and footer rows.
     */
    var shoppingCartAlternatives: List<ShoppingCartAlternative>? = null
        set(value) {
            field = value

            // Example: alternatives of types 4 and then 1 give ORDER_ADDRESS, ORDER_ORIGINAL_VIEW,
            // ORDER_FAST_VIEW, EMPTY_FOOTER, following the list order rather than the type
            // numbers.
            val itemsList = mutableListOf<Item>()
            // The address row is always first, even while address is still null; in that case its
            // binding leaves the label untouched.
            itemsList.add(Item(ItemType.ORDER_ADDRESS, address = address))
            // A null list still yields the address and footer rows, and an alternative whose type
            // is outside 1 to 4 gets no row.
            value?.let {
                it.forEach { shoppingCartAlternative ->
                    // alternative type: 1 fast, 2 cheap, 3 pharmacy, 4 original
                    when (shoppingCartAlternative.type) {
                        1 -> itemsList.add(
                            Item(
                                type = ItemType.ORDER_FAST_VIEW,
                                shoppingCartAlternative = shoppingCartAlternative
                            )
                        )
                        2 -> itemsList.add(
                            Item(
                                type = ItemType.ORDER_CHEAP_VIEW,
                                shoppingCartAlternative = shoppingCartAlternative
                            )
                        )
                        3 -> itemsList.add(
                            Item(
                                type = ItemType.ORDER_PHARMACY_VIEW,
                                shoppingCartAlternative = shoppingCartAlternative
                            )
                        )
                        4 -> itemsList.add(
                            Item(
                                type = ItemType.ORDER_ORIGINAL_VIEW,
                                shoppingCartAlternative = shoppingCartAlternative
                            )
                        )
                        else -> {}
                    }
                }
            }

            // The footer is appended last so it stays the final row; checkoutSummary relies on
            // finding it and moving it below the summary rows.
            itemsList.add(Item(ItemType.EMPTY_FOOTER))
            // Assigning through the setter notifies the RecyclerView once for the whole rebuilt
            // list.
            items = itemsList
        }

    /**
     * Each alternative row compares its cart id with this cart's id to set its radio button, and
     * the pharmacy row to show its near-pharmacies link; assigning redraws all rows.
     */
    var shoppingCartSelected: ShoppingCart? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The value is kept in the field and is also read directly by the pharmacy row when binding,
     * besides being copied into the summary Items built below.
     */
    var checkoutSummary: CheckoutSummary? = null
        set(value) {
            field = value

            // Reassigning the alternatives to themselves first rebuilds the base rows. Repeated
            // summary assignments therefore replace the earlier total and payment rows instead of
            // piling up duplicates.
            shoppingCartAlternatives = shoppingCartAlternatives

            val itemsList = mutableListOf<Item>()
            // The totals row always comes right after the alternatives, whether or not the user is
            // logged in.
            itemsList.add(Item(ItemType.ORDER_TOTAL_DETAILS, checkoutSummary = checkoutSummary))

            // Example: logged in, with method id 3 and an installment of quantity 3, gives
            // TOTAL_DETAILS, PAYMENT_DETAILS, ORDER_INSTALLMENTS_SELECTED, EMPTY_FOOTER. Not
            // logged in gives TOTAL_DETAILS, USER_LOGIN, EMPTY_FOOTER.
            if (userLogged) {
                val payment = checkoutSummary?.summaryInfo?.payment
                itemsList.add(Item(ItemType.ORDER_PAYMENT_DETAILS, checkoutSummary = checkoutSummary))
                val installment = payment?.installment
                // The installment row needs method id 3 and a positive installment quantity; a
                // null payment or installment, or a quantity of 0, leaves it out.
                if (payment != null && installment != null && installment.quantity > 0 && payment.method?.id == 3) {
                    itemsList.add(Item(ItemType.ORDER_INSTALLMENTS_SELECTED, checkoutSummary = checkoutSummary))
                }
            } else {
                itemsList.add(Item(ItemType.USER_LOGIN))
            }

            // The rebuild above always ends with a footer, so it is found here and filtered out;
            // it is added back after the summary rows.
            val emptyFooter = items?.firstOrNull { it.type == ItemType.EMPTY_FOOTER }
            if (emptyFooter != null) {
                // Reassigning through the setter both drops the footer and calls
                // notifyDataSetChanged; the summary rows are then appended to this new list in
                // place.
                items = items?.filter { it.type != ItemType.EMPTY_FOOTER }?.toMutableList()
            }
            itemsList.add(Item(ItemType.EMPTY_FOOTER))

            // Result example: ORDER_ADDRESS, ORDER_FAST_VIEW, ORDER_TOTAL_DETAILS, USER_LOGIN,
            // EMPTY_FOOTER.
            items?.addAll(itemsList)
        }

    /**
     * Rates offered in the installment row; the row becomes expandable only when this holds more
     * than one entry.
     */
    var installments: List<InstallmentRate>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Expansion state of the installment row, flipped by that row's own click handler; because the
     * setter redraws every row, the new state shows on the next bind.
     */
    var installmentsOpened = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Receives every action from the bound rows; the adapter does not handle these actions itself.
     */
    interface AdapterListener {
        fun onSeeOrderDetailsClicked()
        /**
         * Called with the row's alternative when the row or its radio button is tapped; the radio
         * only moves once the caller assigns shoppingCartSelected.
         */
        fun onShoppingCartAlternativeSelected(shoppingCartAlternative: ShoppingCartAlternative?)
        fun onNearPharmaciesClicked()
        fun onPharmacyMapClicked(pharmacy: Pharmacy, address: AddressTransient)
        fun onChangePaymentTypeClicked()
        fun onChangeCardClicked()
        fun onChangeMoneyChange()
        /**
         * Receives the pickup document and name as they are at tap time, each replaced by an empty
         * string when absent.
         */
        fun onChangeDocumentAndName(document: String, name: String)
        fun onAccessAccountClicked()
        /**
         * Receives the quantity of the tapped installment option; the selected rate changes only
         * after a new checkoutSummary is assigned.
         */
        fun onInstallmentSelected(quantity: Int)
        /**
         * Called with the installment row's bind-time position when that row is opened, so the
         * caller can bring the options into view.
         */
        fun scrollTo(position: Int)
    }

    /**
     * One subclass per row type, holding no fields. onBindViewHolder picks the binding by subclass
     * and looks the views up by id on every bind.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    ) {
        class OrderViewOriginalHolder(view: View) : ViewHolder(view)
        class OrderViewFastHolder(view: View) : ViewHolder(view)
        class OrderViewCheapHolder(view: View) : ViewHolder(view)
        class OrderViewPharmacyHolder(view: View) : ViewHolder(view)
        class SeeOrderDetailHolder(view: View) : ViewHolder(view)
        class OrderTotalDetailsHolder(view: View) : ViewHolder(view)
        class OrderInstallmentsSelectedHolder(view: View) : ViewHolder(view)
        class OrderPaymentDetailsHolder(view: View) : ViewHolder(view)
        class UserLoginHolder(view: View) : ViewHolder(view)
        class OrderAddressHolder(view: View) : ViewHolder(view)
        class EmptyFootersHolder(view: View) : ViewHolder(view)
    }

    /**
     * Ordinals serve as view types in getItemViewType and onCreateViewHolder, so reordering is
     * harmless, but every constant needs its own branch in onCreateViewHolder.
     */
    enum class ItemType {
        ORDER_ORIGINAL_VIEW,
        ORDER_FAST_VIEW,
        ORDER_CHEAP_VIEW,
        ORDER_PHARMACY_VIEW,
        SEE_ORDER_DETAIL,
        ORDER_TOTAL_DETAILS,
        ORDER_INSTALLMENTS_SELECTED,
        ORDER_PAYMENT_DETAILS,
        USER_LOGIN,
        ORDER_ADDRESS,
        EMPTY_FOOTER
    }

    /**
     * Row model in which only the payload matching the type is set: alternative rows carry an
     * alternative, summary rows the checkout summary, and the address row an address.
     */
    data class Item(
        val type: ItemType,
        val checkoutSummary: CheckoutSummary? = null,
        val shoppingCartAlternative: ShoppingCartAlternative? = null,
        val address: Address? = null
    )

    /**
     * Zero rows until the first list build.
     */
    override fun getItemCount(): Int {
        return items?.count() ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // items is non-null here because RecyclerView asks for view types only while getItemCount
        // is positive.
        return items!![position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false so RecyclerView attaches the view itself. A viewType
        // matching no ItemType falls to null, and the trailing !! throws NullPointerException.
        return when (viewType) {
            ItemType.ORDER_ORIGINAL_VIEW.ordinal -> ViewHolder.OrderViewOriginalHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_original_option, parent, false)
            )

            ItemType.ORDER_FAST_VIEW.ordinal -> ViewHolder.OrderViewFastHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_fast_option, parent, false)
            )

            ItemType.ORDER_CHEAP_VIEW.ordinal -> ViewHolder.OrderViewCheapHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_cheap_option, parent, false)
            )

            ItemType.ORDER_PHARMACY_VIEW.ordinal -> ViewHolder.OrderViewPharmacyHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_pharmacy_option, parent, false)
            )

            ItemType.SEE_ORDER_DETAIL.ordinal -> ViewHolder.SeeOrderDetailHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_see_order_detail, parent, false)
            )

            ItemType.ORDER_TOTAL_DETAILS.ordinal -> ViewHolder.OrderTotalDetailsHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_summary_detail, parent, false)
            )

            ItemType.ORDER_INSTALLMENTS_SELECTED.ordinal -> ViewHolder.OrderInstallmentsSelectedHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_installments_selected, parent, false)
            )

            ItemType.ORDER_PAYMENT_DETAILS.ordinal -> ViewHolder.OrderPaymentDetailsHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_summary_payment_detail, parent, false)
            )

            ItemType.USER_LOGIN.ordinal -> ViewHolder.UserLoginHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_user_not_logged, parent, false)
            )

            ItemType.ORDER_ADDRESS.ordinal -> ViewHolder.OrderAddressHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_summary_complete_address, parent, false)
            )

            // Spacer row that binds no data and stays last in the list.
            ItemType.EMPTY_FOOTER.ordinal -> ViewHolder.EmptyFootersHolder(
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.row_order_summary_empty_bottom, parent, false)
            )

            else -> null
        }!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Per-row data comes from the Item, while the selection, user, address and installments
        // come from adapter fields, so a change to any of those needs the full redraw their
        // setters provide.
        val item = items!![position]
        when (holder) {
            is ViewHolder.OrderViewOriginalHolder -> {
                // The radio is checked when this alternative's cart id equals the selected cart
                // id. Each bind sets it either way, because views are recycled.
                holder.itemView.findViewById<RadioButton>(R.id.radioOptionOriginalSelected).radioSelected = (
                    item.shoppingCartAlternative?.shoppingCart?.id == shoppingCartSelected?.id
                )
                // The radio's listener is replaced on each bind so a recycled view always reports
                // the alternative of the row it now shows.
                holder.itemView.findViewById<RadioButton>(R.id.radioOptionOriginalSelected).onSelectListener = {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative!!
                    )
                }
                // Prices use two decimals in the default locale, e.g. 12.5 gives "R$12.50", or
                // "R$12,50" under a Brazilian Portuguese locale.
                holder.itemView.findViewById<Label>(R.id.labelTotalPriceOptionOriginal).text =
                    "R$" + String.format("%.2f", item.shoppingCartAlternative!!.shoppingCart.alternateOptionTotal)
                holder.itemView.findViewById<Label>(R.id.labelDeliveryPriceOptionOriginal).text =
                    item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingTitle
                // Every alternative type uses the same neutral tag colors and no left padding.
                holder.itemView.findViewById<TagView>(R.id.originalTag).tag = (
                    Tag(
                        item.shoppingCartAlternative!!.userTitle,
                        textColor = "#4B4B4B",
                        backgroundColor = "#F5F5F5"
                    )
                )
                holder.itemView.findViewById<TagView>(R.id.originalTag).tagPaddingLeftHorizontal = 0

                // Loads the alternative's own icon, then the icon of its delivery type, into the
                // row's two image views.
                Picasso.get().load(item.shoppingCartAlternative?.icon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageOriginalAlternativeCart))

                Picasso.get()
                    .load(item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingIcon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageDeliveryTypeOriginal))

                // Tapping anywhere on the row selects the alternative, the same as the radio
                // button does.
                holder.itemView.setOnClickListener {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative
                    )
                }

                // The details link opens the order details without selecting this alternative.
                holder.itemView.findViewById<TextLink>(R.id.linkOptionOriginalDetails).setOnClickListener {
                    listener.onSeeOrderDetailsClicked()
                }

                // The note about other sellers shows only when more than one alternative exists;
                // both branches set visibility so a recycled row does not keep the earlier state.
                if ((shoppingCartAlternatives?.size ?: 0) > 1) {
                    holder.itemView.findViewById<Label>(R.id.labelOrderOriginalInOthersSellers).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<Label>(R.id.labelOrderOriginalInOthersSellers).visibility = View.GONE
                }
            }
            is ViewHolder.OrderViewFastHolder -> {
                // The subtitle goes through toSpanned before display, as in the cheap and pharmacy
                // rows.
                holder.itemView.findViewById<Label>(R.id.labelFastDeliveryDescription).text =
                    item.shoppingCartAlternative!!.userSubTitle?.let { it.toSpanned() }
                holder.itemView.findViewById<TagView>(R.id.fastTag).tag = (
                    Tag(
                        item.shoppingCartAlternative!!.userTitle,
                        textColor = "#4B4B4B",
                        backgroundColor = "#F5F5F5"
                    )
                )
                holder.itemView.findViewById<TagView>(R.id.fastTag).tagPaddingLeftHorizontal = 0

                holder.itemView.findViewById<RadioButton>(R.id.radioOptionFastSelected)
                    .radioSelected = (item.shoppingCartAlternative!!.shoppingCart.id == shoppingCartSelected?.id)
                holder.itemView.findViewById<RadioButton>(R.id.radioOptionFastSelected).onSelectListener = {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative
                    )
                }
                holder.itemView.findViewById<Label>(R.id.labelTotalPriceOptionFast).text =
                    "R$" + String.format("%.2f", item.shoppingCartAlternative!!.shoppingCart.alternateOptionTotal)
                holder.itemView.findViewById<Label>(R.id.labelDeliveryPriceOptionFast).text =
                    item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingTitle

                Picasso.get().load(item.shoppingCartAlternative?.icon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageFastAlternativeCart))

                Picasso.get()
                    .load(item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingIcon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageDeliveryTypeFast))

                // Tapping anywhere on the row selects the alternative, the same as the radio
                // button does.
                holder.itemView.setOnClickListener {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative
                    )
                }

                holder.itemView.findViewById<TextLink>(R.id.linkOptionFastDetails).setOnClickListener {
                    listener.onSeeOrderDetailsClicked()
                }
            }
            is ViewHolder.OrderViewCheapHolder -> {
                holder.itemView.findViewById<Label>(R.id.labelCheapDeliveryDescription).text =
                    item.shoppingCartAlternative!!.userSubTitle?.let { it.toSpanned() }
                holder.itemView.findViewById<TagView>(R.id.cheapTag).tag = (
                    Tag(
                        item.shoppingCartAlternative!!.userTitle,
                        textColor = "#4B4B4B",
                        backgroundColor = "#F5F5F5"
                    )
                )
                holder.itemView.findViewById<TagView>(R.id.cheapTag).tagPaddingLeftHorizontal = 0

                holder.itemView.findViewById<RadioButton>(R.id.radioOptionCheapSelected)
                    .radioSelected = (item.shoppingCartAlternative!!.shoppingCart.id == shoppingCartSelected?.id)
                holder.itemView.findViewById<RadioButton>(R.id.radioOptionCheapSelected).onSelectListener = {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative
                    )
                }
                holder.itemView.findViewById<Label>(R.id.labelTotalPriceOptionCheap).text =
                    "R$" + String.format("%.2f", item.shoppingCartAlternative!!.shoppingCart.alternateOptionTotal)
                holder.itemView.findViewById<Label>(R.id.labelDeliveryPriceOptionCheap).text =
                    item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingTitle

                Picasso.get().load(item.shoppingCartAlternative?.icon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageCheapAlternativeCart))

                Picasso.get()
                    .load(item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingIcon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageDeliveryTypeCheap))

                holder.itemView.setOnClickListener {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative
                    )
                }

                holder.itemView.findViewById<TextLink>(R.id.linkOptionCheapDetails).setOnClickListener {
                    listener.onSeeOrderDetailsClicked()
                }
            }
            is ViewHolder.OrderViewPharmacyHolder -> {
                // The near-pharmacies link and its divider appear only on the row whose cart is
                // currently selected.
                if (item.shoppingCartAlternative?.shoppingCart?.id == shoppingCartSelected?.id) {
                    holder.itemView.findViewById<TextLink>(R.id.linkPharmaciesNear).visibility = View.VISIBLE
                    holder.itemView.findViewById<RelativeLayout>(R.id.dividerPharmaciesNear).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextLink>(R.id.linkPharmaciesNear).visibility = View.GONE
                    holder.itemView.findViewById<RelativeLayout>(R.id.dividerPharmaciesNear).visibility = View.GONE
                }

                holder.itemView.findViewById<Label>(R.id.labelPharmacyDeliveryDescription).text =
                    item.shoppingCartAlternative!!.userSubTitle?.let { it.toSpanned() }
                holder.itemView.findViewById<TagView>(R.id.pharmacyTag).tag = (
                    Tag(
                        item.shoppingCartAlternative!!.userTitle,
                        textColor = "#4B4B4B",
                        backgroundColor = "#F5F5F5"
                    )
                )
                holder.itemView.findViewById<TagView>(R.id.pharmacyTag).tagPaddingLeftHorizontal = 0

                holder.itemView.findViewById<RadioButton>(R.id.radioOptionPharmacySelected)
                    .radioSelected = (item.shoppingCartAlternative!!.shoppingCart.id == shoppingCartSelected?.id)
                holder.itemView.findViewById<RadioButton>(R.id.radioOptionPharmacySelected).onSelectListener = {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative
                    )
                }
                // The link only reports the tap; it does not select this alternative.
                holder.itemView.findViewById<TextLink>(R.id.linkPharmaciesNear).setOnClickListener {
                    listener.onNearPharmaciesClicked()
                }
                holder.itemView.findViewById<Label>(R.id.labelTotalPriceOptionPharmacy).text =
                    "R$" + String.format("%.2f", item.shoppingCartAlternative!!.shoppingCart.alternateOptionTotal)
                holder.itemView.findViewById<Label>(R.id.labelDeliveryPriceOptionPharmacy).text =
                    item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingTitle

                Picasso.get().load(item.shoppingCartAlternative?.icon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageStoreAlternativeCart))

                Picasso.get()
                    .load(item.shoppingCartAlternative!!.shoppingCart.alternateOptionShippingIcon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageDeliveryTypePharmacy))

                holder.itemView.setOnClickListener {
                    listener.onShoppingCartAlternativeSelected(
                        item.shoppingCartAlternative
                    )
                }

                // The store block reads the adapter's checkoutSummary, not this row's Item, and
                // only the first order's warehouse; with no warehouse the block is hidden.
                if (checkoutSummary?.orders?.get(0)?.warehouse != null) {
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutContainerOrderPharmacyStoreDetail).visibility =
                        View.VISIBLE
                    checkoutSummary?.orders?.get(0)?.warehouse?.let { warehouse ->
                        holder.itemView.findViewById<Label>(R.id.labelOrderPharmacyAddress).text = warehouse.address?.street + ", "+ warehouse.address?.number+ ", " + warehouse.address?.neighborhood
                        // The pickup name is read here for the label, and the click handler below
                        // reads it again when tapped.
                        val pickUpUserName = checkoutSummary?.orders?.get(0)?.shipping?.pickup?.name

                        holder.itemView.findViewById<Label>(R.id.linkPharmacyOrderUserName).apply {
                            // When the pickup name is null or empty, the label falls back to the
                            // user's name followed by a bold "(Você)" marker.
                            if (!pickUpUserName.isNullOrEmpty()) {
                                text = pickUpUserName
                            } else {
                                text = "${user?.name} <b>(Você)</b>".toSpanned()
                            }
                        }

                        // Document and name are looked up at tap time from the current
                        // checkoutSummary, so a summary assigned after this bind is the one
                        // reported.
                        holder.itemView.findViewById<LinearLayout>(R.id.containerUserGetOrder).setOnClickListener {
                            // Missing pickup fields are passed on as empty strings.
                            val document = checkoutSummary?.orders?.get(0)?.shipping?.pickup?.document ?: ""
                            val userName = checkoutSummary?.orders?.get(0)?.shipping?.pickup?.name ?: ""
                            listener.onChangeDocumentAndName(document, userName)
                        }
                    }
                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.layoutContainerOrderPharmacyStoreDetail).visibility =
                        View.GONE
                }
            }
            is ViewHolder.SeeOrderDetailHolder -> {
                // The whole row opens the order details.
                holder.itemView.setOnClickListener {
                    listener.onSeeOrderDetailsClicked()
                }
            }
            is ViewHolder.OrderInstallmentsSelectedHolder -> {
                // Bind re-checks the method: with any method id other than 3, or no payment, the
                // row is hidden even though it keeps its position.
                val payment = item.checkoutSummary?.summaryInfo?.payment
                if (payment == null || payment.method?.id != 3) {
                    holder.itemView.visibility = View.GONE
                } else {
                    holder.itemView.visibility = View.VISIBLE
                    // With a null installment the row stays visible, but nothing inside it is
                    // updated.
                    val currentPaymentRate = payment.installment
                    currentPaymentRate?.let {
                        holder.itemView.findViewById<Label>(R.id.labelSelectedInstallmentRate).text = (
                            InstallmentUC.formatInstallmentOption(it).toString()
                        ).toSpanned()
                        // Options added on an earlier bind of this recycled view are removed
                        // first; otherwise each redraw would add another copy of every option.
                        holder.itemView.findViewById<LinearLayout>(R.id.containerInstallmentsOptions)
                            .removeAllViews()

                        // Expansion needs at least two rates. With one or none, the toggle
                        // listener is replaced by an empty one and the arrow is hidden.
                        if ((installments?.size ?: 0) > 1) {
                            holder.itemView.setOnClickListener {
                                // The toggle goes through the setter, which redraws all rows, and
                                // the following bind shows the open or closed state; the scroll is
                                // requested only when opening.
                                installmentsOpened = !installmentsOpened
                                if (installmentsOpened)
                                    listener.scrollTo(position)
                            }
                            holder.itemView.findViewById<ImageView>(R.id.arrowInstallmentMode).visibility = View.VISIBLE
                            // Every rate except the current quantity becomes an option; e.g. rates
                            // of 1, 2 and 3 installments with 2 selected list 1 and 3.
                            installments?.filter { installmentRate ->
                                installmentRate.quantity != currentPaymentRate.quantity
                            }?.forEach { installmentRate ->
                                val currentOption = LayoutInflater.from(holder.itemView.context)
                                    .inflate(R.layout.row_installment_option, null)
                                holder.itemView.findViewById<LinearLayout>(R.id.containerInstallmentsOptions)
                                    .addView(currentOption)
                                currentOption.findViewById<TextView>(R.id.labelInstallmentRateTotal).apply {
                                    text = (
                                        InstallmentUC.formatInstallmentOption(
                                            installmentRate
                                        ).toString()
                                    ).toSpanned()
                                    // Tapping an option only reports its quantity to the listener.
                                    setOnClickListener {
                                        listener.onInstallmentSelected(installmentRate.quantity)
                                    }
                                }
                            }

                            // When open, the arrow points up, the current rate gets the selected
                            // background and the options are shown; when closed, all three are
                            // reversed.
                            if (installmentsOpened) {
                                holder.itemView.findViewById<ImageView>(R.id.arrowInstallmentMode)
                                    .setImageResource(R.drawable.ic_arrow_up)
                                holder.itemView.findViewById<LinearLayout>(R.id.containerInstallmentCurrent)
                                    .setBackgroundResource(R.drawable.payment_card_selected_background)
                                holder.itemView.findViewById<LinearLayout>(R.id.containerInstallmentsOptions).visibility =
                                    View.VISIBLE
                            } else {
                                holder.itemView.findViewById<ImageView>(R.id.arrowInstallmentMode)
                                    .setImageResource(R.drawable.ic_arrow_down)
                                holder.itemView.findViewById<LinearLayout>(R.id.containerInstallmentCurrent)
                                    .setBackgroundResource(R.drawable.payment_card_background)
                                holder.itemView.findViewById<LinearLayout>(R.id.containerInstallmentsOptions).visibility =
                                    View.GONE
                            }

                        } else {
                            // The empty listener replaces any toggle listener left from an earlier
                            // bind of this recycled view.
                            holder.itemView.setOnClickListener { }
                            holder.itemView.findViewById<ImageView>(R.id.arrowInstallmentMode).visibility = View.GONE
                        }
                    }
                }
            }
            is ViewHolder.OrderPaymentDetailsHolder -> {
                val payment = item.checkoutSummary?.summaryInfo?.payment

                // The method icon is loaded first; for a card payment the provider's image later
                // replaces it in the same view.
                Picasso.get().load(payment?.method?.icon?.pngIcon)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imageOrderSummaryIconPaymentType))
                // The card container is reset to visible on each bind and hidden again only when
                // method 3 has no card.
                holder.itemView.findViewById<LinearLayout>(R.id.containerLayoutCardSelected).visibility = View.VISIBLE

                // Method ids 1, 2 and 7 show the title alone, 3 shows the card, and 5 shows the
                // change amount; any other id, or no payment, skips this block.
                when (payment?.method?.id) {
                    1 -> {
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentTitle).text =
                            payment.method.title
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentDescription).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).visibility =
                            View.GONE
                    }
                    2 -> {
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentTitle).text =
                            payment.method.title
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentDescription).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).visibility =
                            View.GONE
                    }
                    3 -> {
                        // With a card, the title is the provider's title and the description shows
                        // the last digits, e.g. a last part of 1234 gives "Final **** 1234"; the
                        // link then lets the user change the card.
                        payment.card?.let { card ->
                            holder.itemView.findViewById<LinearLayout>(R.id.containerLayoutCardSelected).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentDescription).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).visibility =
                                View.VISIBLE
                            holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentTitle).text =
                                card.provider?.title
                            holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentDescription).text =
                                "Final **** ${card.lastNumberPart}"
                            holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).text = "Trocar"
                            holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods)
                                .setOnClickListener {
                                    listener.onChangeCardClicked()
                                }

                            // This second load into the same ImageView supersedes the earlier
                            // method-icon request.
                            Picasso.get().load(card.provider?.image)
                                .into(holder.itemView.findViewById<ImageView>(R.id.imageOrderSummaryIconPaymentType))
                        } ?: run {
                            // A card payment without a card hides the card container entirely.
                            holder.itemView.findViewById<LinearLayout>(R.id.containerLayoutCardSelected).visibility =
                                View.GONE
                        }
                    }
                    5 -> {
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentDescription).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).visibility =
                            View.VISIBLE
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentTitle).text =
                            payment.method.title
                        // Shows the change to bring, e.g. a changeValue of 50 gives "Troco para
                        // R$50.00", or "R$50,00" under a Brazilian Portuguese locale.
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentDescription).text =
                            "Troco para R$" + String.format(
                                "%.2f",
                                payment.changeValue?.toDouble()
                            )
                        holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).text = "Trocar"
                        holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).setOnClickListener {
                            listener.onChangeMoneyChange()
                        }
                    }
                    7 -> {
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentTitle).text =
                            payment.method.title
                        holder.itemView.findViewById<Label>(R.id.labelOrderSummaryPaymentDescription).visibility =
                            View.GONE
                        holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentMethods).visibility =
                            View.GONE
                    }
                }

                // The payment-type link is wired for every method, unlike the per-method change
                // link above.
                holder.itemView.findViewById<TextLink>(R.id.linkChangePaymentType).setOnClickListener {
                    listener.onChangePaymentTypeClicked()
                }
            }
            is ViewHolder.OrderTotalDetailsHolder -> {
                // All three amounts come from this row's checkoutSummary, formatted like the
                // option prices.
                holder.itemView.findViewById<Label>(R.id.labelOrderPrice).text =
                    "R$" + String.format("%.2f", item.checkoutSummary?.summaryInfo?.totalItemsValue)
                // Shipping reads "Grátis" when its value is 0.0 or missing; e.g. 7.9 gives
                // "R$7.90" instead.
                holder.itemView.findViewById<Label>(R.id.labelOrdersShippingPrice).text =
                    if (item.checkoutSummary?.summaryInfo?.totalShippingValue == 0.0 || item.checkoutSummary?.summaryInfo?.totalShippingValue == null)
                        "Grátis"
                    else
                        "R$" + String.format("%.2f", item.checkoutSummary?.summaryInfo?.totalShippingValue)
                holder.itemView.findViewById<Label>(R.id.labelTotalOrdersPrice).text =
                    "R$" + String.format("%.2f", item.checkoutSummary?.summaryInfo?.totalValue)
            }
            is ViewHolder.UserLoginHolder -> {
                // The whole login row asks the listener to open account access.
                holder.itemView.setOnClickListener {
                    listener.onAccessAccountClicked()
                }
            }
            is ViewHolder.OrderAddressHolder -> {
                // With no address the label keeps its earlier text. Otherwise a null number leaves
                // an empty slot and a blank or null complement is left out; e.g. street S, number
                // 10, no complement, neighborhood B, city C, state UF and postal code P give "S,
                // 10, B, C - UF, CEP: P".
                address?.let { address ->
                    holder.itemView.findViewById<Label>(R.id.labelDeliveryAddressDescription).text = "${address.street}, ${address.number ?: ""}${if (!(address.complement.isNullOrBlank())) ", ${address.complement}" else ""}, ${address.neighborhood}, ${address.city} - ${address.state}, CEP: ${address.postalCode}"
                }
            }
            else -> {}
        }
    }
}
