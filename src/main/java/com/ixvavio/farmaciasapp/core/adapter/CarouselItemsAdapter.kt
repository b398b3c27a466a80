/*
 * Feeds a carousel that holds either product offers or stores, choosing the row layout and view
 * holder from each item's class. addOffers wraps each SearchOffer in Products with its matching
 * cart item, while addStores takes stores as they are; either call replaces the whole list. After
 * a cart change, changeOffersPosition recomputes cart items and redraws one row. Clicks go to the
 * AdapterListener, and cart changes from product rows are forwarded to onChangeCart.
 */
package com.ixvavio.farmaciasapp.core.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.viewHolder.CarouselItemsProductsViewHolder
import com.ixvavio.farmaciasapp.core.adapter.viewHolder.CarouselPharmaciesViewHolder
import com.ixvavio.farmaciasapp.core.utils.getCartItem
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.Store

class CarouselItemsAdapter(
    private val listener: AdapterListener,
    private val isFromPharmacy: Boolean = false,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Pairs an offer with its cart entry, which is null when the offer is not in the cart. It also
     * carries the flag for the added-to-cart label animation and the carousel name that is passed
     * back with clicks.
     */
    data class Products(
        var offers: SearchOffer,
        var cartItem: ShoppingCartItem?,
        var labelAnimation: Boolean = false,
        var displayName: String? = null
    )

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * handles.
     */
    interface AdapterListener  {
        fun onProductClicked(product: SearchOffer, displayName: String?) {}
        fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String?) {}
        fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int) {}
        fun onPharmacyClicked(store: Store) {}
        fun onFavoriteChanged(favorite: Boolean, storeId: Long) {}
    }

    /**
     * The ordinals serve as RecyclerView view type ints in both getItemViewType and
     * onCreateViewHolder.
     */
    enum class ViewType {
        PRODUCTS,
        PHARMACY
    }

    /**
     * Holds either Products or Store objects; getItemViewType throws for any other class.
     */
    private var items = listOf<Any>()

    var onChangeCart: (position: Int) -> Unit = {}
    var isUserLogged = false

    /**
     * The cart entry is matched by pharmacy, product and offer ids. A null cart leaves every
     * product without a cart entry.
     */
    fun addOffers(newItems: List<SearchOffer>, shoppingCart: ShoppingCart?, displayName: String?) {
        this.items = newItems.map { offer ->
            Products(
                offer,
                cartItem = shoppingCart?.getCartItem(
                    offer.pharmacy.id,
                    offer.product.id,
                    offer.offer.id
                ),
                displayName = displayName
            )
        }
        notifyDataSetChanged()
    }

    fun addStores(newStores: List<Store>) {
        this.items = newStores
        notifyDataSetChanged()
    }

    /**
     * Every item is cast to Products, so calling this after addStores throws. Example: a row whose
     * cartItem was null and now matches a cart entry gets labelAnimation true, while a row already
     * in the cart gets false.
     */
    fun changeOffersPosition(shoppingCart: ShoppingCart?, position: Int) {
        this.items = this.items.map { item ->
            val products = item as Products
            with(products) {

                val newCartItem = shoppingCart?.getCartItem(
                    offers.pharmacy.id,
                    offers.product.id,
                    offers.offer.id
                )

                // Animate the label only when the product has just been added to the cart
                products.copy(
                    cartItem = newCartItem,
                    labelAnimation = cartItem == null && newCartItem != null
                )
            }
        }
        // Only the given row is redrawn, although every item's cart data was replaced; other rows
        // show the new data the next time they are bound.
        notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is Products -> ViewType.PRODUCTS.ordinal
            is Store -> ViewType.PHARMACY.ordinal
            else -> throw Exception("Item class not supported")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            ViewType.PRODUCTS.ordinal -> {

                val view = inflater.inflate(R.layout.row_product_card, parent, false)
                CarouselItemsProductsViewHolder(
                    view
                )
            }
            ViewType.PHARMACY.ordinal -> {
                val view = inflater.inflate(R.layout.row_pharmacy_card, parent, false)
                CarouselPharmaciesViewHolder(
                    view
                )
            }

            else -> throw Exception("ViewType not supported")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CarouselItemsProductsViewHolder -> {
                holder.bind(items[position] as Products, listener, isFromPharmacy, position)
                // The lambda reads the adapter's onChangeCart when it fires, so a later
                // reassignment still reaches the holder.
                holder.onChangeCart = { position -> onChangeCart(position) }
            }
            is CarouselPharmaciesViewHolder -> holder.bind(items[position] as Store, isUserLogged, listener)
            else -> throw Exception("ViewHolder not supported")
        }
    }
}
