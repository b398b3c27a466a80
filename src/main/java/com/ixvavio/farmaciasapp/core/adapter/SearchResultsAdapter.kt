/*
 * Feeds a RecyclerView with search results that are either product offers or stores, plus up to
 * three extra rows: a login prompt at position 0 while the user is logged out, a no-results row
 * when both lists are empty, and a load-more row at the end. getItemViewType and getItemCount
 * together work out the row layout from isUserLogged, the two lists, totalResults and the hasMore
 * flag. onBindViewHolder shifts positions back by one for the login row before indexing the lists.
 * Card taps, favorites, cart picker changes and the login prompt are forwarded to AdapterListener,
 * and binding the load-more row asks the listener for the next page. totalResults must be assigned
 * before resultOffers, stores or addOffers, because those recompute hasMore from its current
 * value.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.ui.CardPharmacies
import com.ixvavio.farmaciasapp.core.ui.CardProductLarge
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.QuantityPickerRectangle
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.core.utils.getCartItem
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.Store

/**
 * isStoreSearch only selects the text of the no-results row, and isStores == true only adds
 * horizontal margins to the login prompt.
 */
class SearchResultsAdapter(private val isStoreSearch: Boolean, private val listener: AdapterListener, private val isStores: Boolean? = false) : RecyclerView.Adapter<SearchResultsAdapter.ViewHolder>() {

    /**
     * Set by the list setters and addOffers, then narrowed inside getItemCount; when true, one
     * extra load-more row is appended after all other rows.
     */
    private var hasMore: Boolean = false

    /**
     * Changing login state adds or removes the row at position 0 and shifts every data row, so the
     * whole list is refreshed.
     */
    var isUserLogged: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Has no refresh of its own; a new value only shows on rows bound afterwards.
     */
    var isFromPharmacy: Boolean = false

    /**
     * Each constant's ordinal is the Int view type passed between getItemViewType and
     * onCreateViewHolder, so reordering constants changes those Ints.
     */
    enum class ViewType {
        PRODUCT_VIEW_TYPE,
        PHARMACY_VIEW_TYPE,
        LOAD_MORE_VIEW_TYPE,
        NO_OFFERS,
        LOGIN_VIEW_TYPE,
        NONE
    }

    /**
     * Called with the adapter position, including any login-row offset, just before the listener
     * is told about a cart change.
     */
    var onChangeCart: (Int) -> Unit = { _ -> }

    interface AdapterListener {
        fun onProductClicked(product: SearchOffer, displayName: String? = null)
        fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String? = null)
        fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int)
        fun onStoreClicked(store: Store)
        fun onLoadMore(offset: Int)
        fun onFavoriteProductChanged(favorite: Boolean, productId: Long)
        fun onFavoritePharmacyChanged(favorite: Boolean, pharmacyId: Long)
        fun onClickedLogin()
    }

    /**
     * Pairs an offer with its cart line; cartItem is null when the offer is not in the cart, which
     * makes the card show only the add button.
     */
    data class Products(var offers: SearchOffer,var cartItem: ShoppingCartItem?)

    var resultOffers: MutableList<Products> = mutableListOf()
        set(value) {
            field = value

            /**
             * A load-more row is only considered when more than one page of 15 exists.
             * getItemCount later narrows this flag.
             */
            hasMore = totalResults > 15 && value.isNotEmpty()

            notifyDataSetChanged()
        }

    /**
     * A plain field with no refresh; the setters below and addOffers read it to decide whether
     * paging is possible.
     */
    var totalResults: Int = 0

    var stores: List<Store> = mutableListOf()
        set(value) {
            field = value

            // Uses the same page-of-15 rule as resultOffers, so stores also need totalResults
            // assigned first.
            hasMore = totalResults > 15 && value.isNotEmpty()

            notifyDataSetChanged()
        }

    /**
     * Appends a page to the current list in place, pairing each offer with its cart line when a
     * cart is given; it does not go through the resultOffers setter.
     */
    fun addOffers(offers: List<SearchOffer>, shoppingCart: ShoppingCart?) {
        resultOffers.addAll(offers.map {
            val shoppingCart =
                if (shoppingCart != null)
                    // The cart line is matched on pharmacy, product and offer id together; a null
                    // cart leaves every new row without a cart item.
                    shoppingCart.getCartItem(
                        it.pharmacy.id,
                        it.product.id,
                        it.offer.id
                    )
                else null
            Products(
                it,
                shoppingCart
            )
        })

        // Only the new page is checked, so an empty page turns paging off. Example: totalResults
        // 40 and an empty page give hasMore false.
        hasMore = totalResults > 15 && offers.isNotEmpty()

        notifyDataSetChanged()
    }

    /**
     * Example: logged out with both lists empty gives 2 rows, login at 0 and no-results at 1;
     * logged in with both lists empty gives 1 row, which is no-results.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0 && !isUserLogged) return ViewType.LOGIN_VIEW_TYPE.ordinal
        if (position == 1 && !isUserLogged && resultOffers.isEmpty() && stores.isEmpty()) return ViewType.NO_OFFERS.ordinal
        if (position == 0 && resultOffers.isEmpty() && stores.isEmpty()) return ViewType.NO_OFFERS.ordinal
        return when {
            // Stores are tested before the load-more case, so while any store is present every
            // remaining row gets the pharmacy type.
            stores.isNotEmpty() -> ViewType.PHARMACY_VIEW_TYPE.ordinal
            // Reading itemCount runs getItemCount, which may also clear hasMore before the flag is
            // read here.
            hasMore && position == itemCount - 1 -> ViewType.LOAD_MORE_VIEW_TYPE.ordinal
            else -> ViewType.PRODUCT_VIEW_TYPE.ordinal
        }
    }

    /**
     * Inflates the layout for the type chosen in getItemViewType; any other Int throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        ViewType.PRODUCT_VIEW_TYPE.ordinal -> ViewHolder.ProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_search_product, parent, false))
        ViewType.PHARMACY_VIEW_TYPE.ordinal -> ViewHolder.PharmacyCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_pharmacy_card_store, parent, false))
        ViewType.NO_OFFERS.ordinal -> ViewHolder.NoOffersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_search_no_records, parent, false))
        ViewType.LOAD_MORE_VIEW_TYPE.ordinal -> ViewHolder.LoadMoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_load_more, parent, false))
        ViewType.LOGIN_VIEW_TYPE.ordinal -> ViewHolder.LoginViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_feedback_login, parent, false))
        ViewType.NONE.ordinal -> ViewHolder.NoneViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_empty, parent, false))
        else -> throw NullPointerException()
    }

    override fun getItemCount(): Int {
        val totalItems =
            stores.size + resultOffers.size + 0
        // hasMore is narrowed on every count: kept only while the loaded rows differ from
        // totalResults. Example: logged out, 15 offers, totalResults 40 gives 15 + 1 login + 1
        // load-more = 17 rows. Row 16 is load-more.
        hasMore = hasMore && totalItems != totalResults

        // Extra rows: the "no results" row when empty, the login row when logged out, the load-more row
        var numberOfItems = totalItems
        if (resultOffers.isEmpty() && stores.isEmpty())
            numberOfItems++

        if (!isUserLogged)
            numberOfItems++

        return if (hasMore) numberOfItems + 1 else numberOfItems
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder.ProductViewHolder -> {
                // The login row takes the first position when the user is logged out
                val offerProduct = resultOffers.getOrNull(if(isUserLogged) position else position - 1)

                offerProduct?.let {
                    handleOfferView(holder.itemView, offerProduct, isFromPharmacy, position, listener)
                }
            }
            is ViewHolder.PharmacyCardViewHolder -> {
                // Uses the same login-row offset as product rows; a position past the end of the
                // list gives null and binds nothing.
                val position = if(isUserLogged) position else position - 1
                stores.getOrNull(position)?.let { pharmacy ->
                    handleStoreView(holder.itemView, pharmacy)
                }
            }
            is ViewHolder.CatalogProductViewHolder -> {
                resultOffers.getOrNull(position)?.let { offerProduct ->
                    handleOfferView(holder.itemView, offerProduct,isFromPharmacy, position, listener)
                }
            }
            is ViewHolder.NoOffersViewHolder -> {
                handleNoResults(holder.itemView)
            }
            is ViewHolder.LoadMoreViewHolder -> {
                // Binding this row is itself the page request, so it fires again each time the row
                // is bound. Example: 30 of 40 loaded is a multiple of 15, giving onLoadMore(30);
                // 35 of 40 gives onLoadMore(40).
                if (resultOffers.size <= totalResults) {

                    if (resultOffers.size % 15 == 0)
                        listener.onLoadMore(resultOffers.size)
                    else
                        listener.onLoadMore(totalResults)
                }
            }
            is ViewHolder.LoginViewHolder -> {
                feedbackLoginView(holder.itemView)
            }
            is ViewHolder.NoneViewHolder -> {}
        }
    }

    /**
     * Configures the login prompt row and sends its taps to onClickedLogin.
     */
    private fun feedbackLoginView(itemView: View) {
        if (isStores == true) {
            // The existing layout params are changed in place to add 16 dp start and end margins.
            val layoutParams =
                itemView.findViewById<Feedback>(R.id.feedbackLogin).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.setMargins(
                getPixelFromDp(itemView, 16),
                0,
                getPixelFromDp(itemView, 16),
                0
            )
        }

        // The row exists only while logged out, but a bound row is hidden if the login state has
        // changed since.
        itemView.findViewById<Feedback>(R.id.feedbackLogin).visibility =
            if (isUserLogged) View.GONE else View.VISIBLE

        itemView.findViewById<Feedback>(R.id.feedbackLogin).feedbackDescription =
            itemView.context.getString(R.string.call_to_action_login_coupon)

        itemView.findViewById<Feedback>(R.id.feedbackLogin).setOnClickListener {
            listener.onClickedLogin()
        }
    }

    /**
     * Fills a product card and wires its favorite, add-to-cart and quantity picker actions to the
     * listener; every branch sets the cart state, so a reused view keeps nothing from its last
     * offer.
     */
    private fun handleOfferView(
        itemView: View,
        offerProduct: Products,
        isFromPharmacy: Boolean,
        position : Int,
        listener: AdapterListener
    ) {
        val offer = offerProduct.offers
        val pharmacyId: Long = offer.pharmacy.id

        // The favorite control is offered only to logged-in users, and pharmacy and shipping
        // details are hidden when browsing within a pharmacy.
        itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).hasFavorite = isUserLogged
        itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).product = offer
        itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).showPharmacy = !isFromPharmacy
        itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).showShippingTime = !isFromPharmacy

        itemView.setOnClickListener {
            listener.onProductClicked(offer)
        }

        itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).onFavoriteChange =
            { isFavorite ->
                listener.onFavoriteProductChanged(isFavorite, offerProduct.offers.product.id)
            }

        itemView.findViewById<CardProductLarge>(R.id.cardProductLarge)
            .findViewById<ImageView>(R.id.imgAddItemCart).setOnClickListener {
                // The add call is made only when the offer has no cart line; in both cases the
                // card then switches to its cart view.
                if(offerProduct.cartItem == null) {
                    onChangeCart(position)
                    listener.onAddProductClicked(offer, pharmacyId)
                }

                itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).viewAddCartItem = true
            }

        offerProduct.cartItem?.let { cartItem ->
            val stock = cartItem.stock
            // With stock the picker is limited to 1..stock and shows the current quantity; the
            // cart view is shown only for a quantity above 0.
            if(stock > 0) {

                itemView.findViewById<QuantityPickerRectangle>(R.id.picker).minValue = 1
                itemView.findViewById<QuantityPickerRectangle>(R.id.picker).maxValue = stock
                itemView.findViewById<QuantityPickerRectangle>(R.id.picker).currentValue = cartItem.quantity
                itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).viewAddCartItem = cartItem.quantity > 0

                // The new quantity comes from the cartItem captured at bind time, but the listener
                // gets the row's current cart line. Example: quantity 3 sends 2.
                itemView.findViewById<QuantityPickerRectangle>(R.id.picker).onDecrement = {
                    val quantity = cartItem.quantity - 1
                    offerProduct.cartItem?.let {
                        onChangeCart(position)
                        listener.onChangeItemQuantity(it, pharmacyId, quantity)
                    }
                }

                // Example: quantity 3 sends 4; the picker value only changes once the list is
                // updated and the row is bound again.
                itemView.findViewById<QuantityPickerRectangle>(R.id.picker).onIncrement = {
                    val quantity = cartItem.quantity + 1
                    onChangeCart(position)
                    listener.onChangeItemQuantity(cartItem, pharmacyId, quantity)
                }
            } else {
                // Without stock the cart view is hidden and the picker handlers are cleared, so a
                // reused view cannot still change another offer.
                itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).viewAddCartItem = false
                itemView.findViewById<QuantityPickerRectangle>(R.id.picker).onDecrement = {}
                itemView.findViewById<QuantityPickerRectangle>(R.id.picker).onIncrement = {}
            }
        } ?: run { itemView.findViewById<CardProductLarge>(R.id.cardProductLarge).viewAddCartItem = false }

    }

    /**
     * Binds a store card; a tap on the row opens the store and the card's favorite toggle is
     * reported with the store id.
     */
    private fun handleStoreView(itemView: View, pharmacy: Store) {
        itemView.findViewById<CardPharmacies>(R.id.cardPharmaciesLarge).pharmacyCard = pharmacy

        itemView.setOnClickListener {
            listener.onStoreClicked(pharmacy)
        }

        itemView.findViewById<CardPharmacies>(R.id.cardPharmaciesLarge).onFavoriteChange =
            { isFavorite ->
                listener.onFavoritePharmacyChanged(isFavorite, pharmacy.id)
            }
    }

    /**
     * Shows a shop-specific or an item-specific no-results text, depending on isStoreSearch.
     */
    private fun handleNoResults(itemView: View) {
		if (isStoreSearch == true) {
			itemView.findViewById<Label>(R.id.labelSearchWithoutItemInfo).text =
				itemView.resources.getString(R.string.label_search_without_Shop_info)
		} else {
			itemView.findViewById<Label>(R.id.labelSearchWithoutItemInfo).text =
				itemView.resources.getString(R.string.label_search_without_Item_info)

		}
	}

    /**
     * The subclasses add no behavior; onBindViewHolder tells rows apart only by which subclass
     * onCreateViewHolder made.
     */
    sealed class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class ProductViewHolder(view: View) : ViewHolder(view)
        class CatalogProductViewHolder(view: View) : ViewHolder(view)
        class PharmacyCardViewHolder(view: View) : ViewHolder(view)
        class NoOffersViewHolder(view: View) : ViewHolder(view)
        class LoadMoreViewHolder(view: View) : ViewHolder(view)
        class LoginViewHolder(view: View) : ViewHolder(view)
        class NoneViewHolder(view: View) : ViewHolder(view)
    }
}
