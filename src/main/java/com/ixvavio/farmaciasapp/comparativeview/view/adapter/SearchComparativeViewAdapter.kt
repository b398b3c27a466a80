/*
 * Displays a list that holds either store rows or product rows. A store row shows a pharmacy, its
 * offers, and a cart total that includes delivery. A product row shows the pharmacies offering
 * that product and a quantity picker. Callers assign storeProducts or itemProducts, and each
 * setter redraws the list. onBindViewHolder then passes the row's model to handleStoreView or
 * handleProductView. Those functions create nested adapters with this adapter as their listener,
 * so every callback from a nested row is forwarded to the AdapterListener. currentValueItem keeps
 * picker quantities between rebinds for products that have no cart line.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.core.ui.getHourAndDay
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeededWithContext
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.ProductShopping
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewProduct
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewStore
import com.skydoves.balloon.balloon
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_comparative_view_item.view.*
import kotlinx.android.synthetic.main.row_comparative_view_store.view.*

class SearchComparativeViewAdapter(private val listener: AdapterListener) :
    RecyclerView.Adapter<SearchComparativeViewAdapter.ComparativeViewHolder>(),
    AdapterItemListener,
    AdapterStoreListener {

    // qnt is mutable so the picker callbacks can change the stored quantity in place, and the next
    // rebind reads the new value.
    data class ProdQnt(val productId: Long, var qnt: Int)

    // Picker quantities of products that are not in the cart yet
    var currentValueItem: MutableList<ProdQnt?>? = mutableListOf()
    // Replacing the list redraws every row; store rows keep no quantity state of their own.
    var storeProducts: List<Pair<SearchComparativeViewStore, List<ProductShopping>?>> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var itemProducts: List<Pair<SearchComparativeViewProduct, ProductShopping?>> = mutableListOf()
        set(value) {
            field = value
            // Every assignment appends one entry per product, starting at quantity 1, or null when
            // the product is missing; lookups use find, so the earliest entry for an id is the one
            // read and changed.
            value.forEach {
                currentValueItem?.add(it.first.product?.let { prod ->
                    ProdQnt(prod.id, 1)
                })
            }
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComparativeViewHolder {
        // getItemViewType returns NONE only when both lists are empty, and then getItemCount is 0,
        // so no holder of that type is requested; any other type makes the !! throw.
        return when (viewType) {
            ViewType.STORE_VIEW_TYPE.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_comparative_view_store, parent, false)
                ComparativeViewHolder.StoreViewHolder(itemView)
            }

            ViewType.PRODUCT_VIEW_TYPE.ordinal -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_comparative_view_item, parent, false)
                ComparativeViewHolder.ProductViewHolder(itemView)
            }

            else -> null
        }!!
    }

    override fun onBindViewHolder(holder: ComparativeViewHolder, position: Int) {
        when (holder) {
            is ComparativeViewHolder.StoreViewHolder -> {
                // getOrNull returns early for a position past the store list, leaving the row as
                // it was; position 0 marks the first store, which schedules the tooltip.
                val model = storeProducts.getOrNull(position) ?: return
                holder.itemView.handleStoreView(model, listener, position == 0)
            }

            is ComparativeViewHolder.ProductViewHolder -> {
                val product = itemProducts.getOrNull(position) ?: return
                // The position is passed so that picker changes can refresh only this row through
                // notifyItemChanged.
                holder.itemView.handleProductView(
                    product,
                    listener,
                    position
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return 0 + storeProducts.size + itemProducts.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on which list is non-empty, not on the position: store rows whenever
        // any store is present, otherwise product rows.
        return when {
            storeProducts.isNotEmpty() -> ViewType.STORE_VIEW_TYPE.ordinal
            itemProducts.isNotEmpty() -> ViewType.PRODUCT_VIEW_TYPE.ordinal
            else -> ViewType.NONE.ordinal
        }
    }

    interface AdapterListener {
        fun storeClick(products: SearchComparativeViewStore)
        fun onChangeItemQuantity(
            product: ProductShopping,
            quantity: Int,
            pharmacyId: Long? = null
        )

        fun removeItemCart(productId: Long, offerId: Long)
        fun onAddProductClicked(
            productId: Long,
            offerId: Long,
            pharmacyId: Long,
            virtualStock: Boolean,
            storeName: String
        )

        fun onAddProductCardClicked(
            productId: Long,
            offerId: Long,
            pharmacyId: Long,
            itemQnt: Int,
            virtualStock: Boolean
        )

    }

    sealed class ComparativeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        class StoreViewHolder(view: View) : ComparativeViewHolder(view)
        class ProductViewHolder(view: View) : ComparativeViewHolder(view)
    }

    override fun onAddProductClicked(
        productId: Long,
        offerId: Long,
        pharmacyId: Long,
        virtualStock: Boolean,
        storeName: String
    ) {
        listener.onAddProductClicked(productId, offerId, pharmacyId, virtualStock, storeName)
    }

    // Reorders the nested adapter's arguments (pharmacyId before quantity) into the
    // AdapterListener order.
    override fun onChangeItemQuantity(product: ProductShopping, pharmacyId: Long, quantity: Int) {
        listener.onChangeItemQuantity(product, quantity, pharmacyId)
    }

    // A store tapped inside a product row becomes an add-to-cart request that carries the picker
    // quantity.
    override fun onStoreClick(
        pharmacyId: Long,
        itemQnt: Int,
        productId: Long,
        offerId: Long,
        virtualStock: Boolean
    ) {
        listener.onAddProductCardClicked(productId, offerId, pharmacyId, itemQnt, virtualStock)
    }

    override fun onRemoveStore(productId: Long, offerId: Long) {
        listener.removeItemCart(productId, offerId)
    }

    // Fills a store row with its logo, name, rating, delivery data and total, and builds a nested
    // item list of the store's offers.
    private fun View.handleStoreView(
        product: Pair<SearchComparativeViewStore, List<ProductShopping>?>,
        listener: AdapterListener,
        firstStore: Boolean
    ) {
        // The balloon delegate builds its tooltip from ViewHolderBalloonFactory only when first
        // read, which happens only in the first-store branch below.
        val viewHolderBalloon by balloon<ViewHolderBalloonFactory>()

        // A new nested adapter is made on each bind; its item callbacks come back through
        // onAddProductClicked and onChangeItemQuantity of this class.
        val itemAdapter = SearchComparativeViewItemAdapter(this@SearchComparativeViewAdapter)
        rvListItems.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvListItems.adapter = itemAdapter
        val pharmacy = product.first.pharmacy

        // Offers are listed only when a pharmacy is present; each offer is wrapped with that
        // pharmacy and the full cart list.
        pharmacy?.let { pharm ->
            itemAdapter.product = product.first.offers?.map {
                SearchComparativeViewItemAdapter.ProductsInStore(pharm, it, product.second)
            }.orEmpty().toMutableList()
        }

        itemAdapter.pharmacy = product.first.pharmacy

        // A null pharmacy matches no cart line, which makes the total 0.0.
        val shoppingOfStore =
            product.second?.filter { shopping -> pharmacy != null && shopping.pharmacyId == pharmacy.id }
        // Sum of the cart lines of this store plus its delivery cost
        val totalStore = if (!shoppingOfStore.isNullOrEmpty()) {
            var total = 0.0
            shoppingOfStore.forEach { shopping ->
                val offer =
                    product.first.offers?.firstOrNull {
                        // A cart line adds price times quantity from the offer with the same
                        // product and offer ids, or 0 when no offer matches; for example lines of
                        // 10.0×2 and 5.0×1 plus delivery 3.0 give 28.0.
                        it.product?.id == shopping.productId && it.offer?.id == shopping.offerId
                    }
                total += offer?.offer?.price?.times(shopping.quantity).orZero()
            }
            // Delivery cost comes from the first DELIVERY shipping and counts as 0 when there is
            // none.
            total + (pharmacy?.shippings?.firstOrNull {
                it.type == "DELIVERY"
            }?.shippingCost).orZero()
        } else 0.0

        labelTotalStore.setTextColor(
            ResourcesCompat.getColor(
                resources,
                if (totalStore > 0.0) R.color.green_success else R.color.label_gray, null
            )
        )
        labelTotalStore.text = totalStore.toCurrency()

        // The attention card appears when any cart line of this pharmacy is filled from virtual
        // stock.
        cardAttentionStore.visibility =
            if (product.second?.any {
                it.virtualStock && pharmacy != null &&
                        it.pharmacyId == pharmacy.id
            } == true)
                View.VISIBLE else View.GONE

        setOnClickListener { listener.storeClick(product.first) }
        Picasso.get().load(context.getString(R.string.image_url_pharmacy_small, pharmacy?.id.toString()))
            .into(imgLogoStore)
        labelNameStore.text = pharmacy?.name
        labelEvaluated.text = pharmacy?.rating_2
        // Rating and star hide only for the exact string "0"; a null rating is unequal to "0", so
        // they stay visible.
        labelEvaluated.visibility = if (pharmacy?.rating_2 != "0") View.VISIBLE else View.GONE
        imageStar.visibility =
            if (pharmacy?.rating_2 != "0") View.VISIBLE else View.GONE
        context?.let { context ->
            val shipping = pharmacy?.shippings?.firstOrNull {
                it.type == "DELIVERY"
            }

            // A virtual-stock cart line of this pharmacy switches the estimate to the one-day
            // label.
            labelTimeShipping.text = if (product.second?.any {
                    it.virtualStock && pharmacy != null && it.pharmacyId == pharmacy.id
                } == true) {
                context.getString(R.string.label_one_day)
            } else shipping?.physicalStockTime?.minutes?.let { min ->
                min.getHourAndDay()
            }

            // A missing delivery option or cost also counts as 0.0, so the free-delivery label is
            // shown.
            if (shipping?.shippingCost.orZero() == 0.0) {
                labelShipping.text =
                    context.getString(
                        R.string.label_shipping_store,
                        context.getString(R.string.label_free_delivery)
                    )
                labelShipping.setTextColor(ContextCompat.getColor(context, R.color.green_success))
            } else {
                labelShipping.text = context.getString(
                    R.string.label_shipping_store,
                    shipping?.shippingCost?.let { it.toCurrency() }
                )
                labelShipping.setTextColor(ContextCompat.getColor(context, R.color.label_color))
            }
            // Both placeholders receive the same count, the number of offers this store has.
            quantityItems.text =
                context.getString(
                    R.string.label_items_in_items,
                    product.first.offers?.size.toString(),
                    product.first.offers?.size.toString()
                )
        }

        if (firstStore) {
            // Runs 3 seconds later on the main thread, handing the tooltip lambda to
            // ifTooltipNeededWithContext under that key.
            Handler(Looper.getMainLooper()).postDelayed({
                ifTooltipNeededWithContext(
                    "tooltipComparativeSelectAllItems",
                    context
                ) {
                    viewHolderBalloon.showAlignBottom(labelNameStore)
                }
            }, 3000L)
        }
    }

    // Fills a product row with its image, name and pharmacy count, sets up the quantity picker,
    // and feeds the nested store list the chosen quantity.
    private fun View.handleProductView(
        offer: Pair<SearchComparativeViewProduct, ProductShopping?>,
        listener: AdapterListener,
        position: Int
    ) {
        val product = offer.first.product
        val productId = product?.id
        Picasso.get()
            .load(
                context.getString(
                    R.string.image_url_product_small,
                    productId.toString()
                )
            )
            .into(imgLogoProduct)
        labelProductName.text = product?.name

        context?.let {
            labelItems.text =
                context.getString(R.string.label_item_encountered, offer.first.pharmacies?.size.toString())
        }

        // The store adapter is created once per row view and reused on rebinds, unlike the item
        // adapter in store rows.
        if (rvListStores.adapter == null) {
            rvListStores.adapter = SearchComparativeViewStoreAdapter(this@SearchComparativeViewAdapter)
        }
        val adapter = rvListStores.adapter as SearchComparativeViewStoreAdapter

        // Only isPurchase equal to 1 shows the picker; a null value becomes 0 and hides it.
        val isPurchase = product?.isPurchase.orZero() == 1
        adapter.isPurchase = isPurchase
        picker.visibility = if (isPurchase) View.VISIBLE else View.GONE
        picker.apply {
            minValue = 1
            maxValue = 999
            // Cart lines keep their own quantity. Other products read the picker quantity that the
            // itemProducts setter stored for this product id, or the picker minimum when there is
            // none.
            currentValue = offer.second?.quantity ?: (currentValueItem?.find {
                it?.productId == productId
            })?.qnt ?: minValue
            // Shown when the chosen quantity exceeds any pharmacy's available stock, with missing
            // availability read as 0; for example quantity 3 against availability 2 shows it.
            this@handleProductView.cardAttentionProduct.visibility = if (offer.first.pharmacies?.any {
                    currentValue > it.offer?.available.orZero()
                } == true)
                View.VISIBLE else View.GONE
            // Marks the store whose offer is already in the cart, or none when the product has no
            // cart line.
            adapter.storeSelected = offer.second?.offerId

            // A cart line asks the listener for quantity minus 1; otherwise the stored picker
            // quantity is lowered. Either way the row is rebound so currentValue is read again.
            onDecrement = {
                offer.second?.let {
                    listener.onChangeItemQuantity(it, it.quantity - 1, it.pharmacyId)
                    this@SearchComparativeViewAdapter.notifyItemChanged(position)
                } ?: currentValueItem?.find { it?.productId == productId }?.let { pickerProd ->
                    pickerProd.qnt -= 1
                    this@SearchComparativeViewAdapter.notifyItemChanged(position)
                }
            }

            onIncrement = {
                offer.second?.let {
                    listener.onChangeItemQuantity(it, it.quantity + 1, it.pharmacyId)
                    this@SearchComparativeViewAdapter.notifyItemChanged(position)

                } ?: currentValueItem?.find { it?.productId == productId }?.let { pickerProd ->
                    pickerProd.qnt += 1
                    this@SearchComparativeViewAdapter.notifyItemChanged(position)
                }
            }

            // Copies the picker value back into the cart line, which for a cart line is the
            // quantity it was just set from.
            offer.second?.quantity = currentValue
        }

        if (productId != null) {
            // Pharmacies without an offer are dropped; each remaining store row gets the current
            // picker quantity for its add-to-cart tap.
            adapter.stores = offer.first.pharmacies?.mapNotNull {
                it.offer?.let { it1 -> SearchComparativeViewStoreAdapter.ProductQnt(it, productId, it1.id, picker.currentValue) }
            }.orEmpty().toMutableList()
        }
    }
}
