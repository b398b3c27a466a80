/*
 * Shows one pharmacy card per store that offers a product, each fixed at 300 dp wide, and turns
 * taps on a card into listener calls. Assigning stores redraws every row, while storeSelected and
 * isPurchase are only read when a row is bound, so changing them shows only after the next bind.
 * Tapping a card that is not the selected one reports onStoreClick, and tapping the selected card
 * reports onRemoveStore.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.core.ui.CardPharmacies
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.io.model.StoreComparativeView

class SearchComparativeViewStoreAdapter(
    private val listener: AdapterStoreListener
) : RecyclerView.Adapter<SearchComparativeViewStoreAdapter.SearchComparativeViewStoreViewHolder>(){

    var stores : List<ProductQnt> = emptyList()
        set(value) {
            field = value
            // This redraws every row with no diffing, so the whole list is bound again.
            notifyDataSetChanged()
        }

    /**
     * Holds an offer id, matched against store.offer?.id; null means no card is selected.
     */
    var storeSelected: Long? = null
    /**
     * Is applied as each card's enabled state when the row is bound.
     */
    var isPurchase: Boolean = true

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchComparativeViewStoreViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(
            R.layout.row_pharmacy_card_store, parent, false
        )
        // Converts 300 dp to pixels, so the card keeps the same physical width on screens of any
        // density.
        rootView.layoutParams.width = getPixelFromDp(rootView, 300)

        return SearchComparativeViewStoreViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: SearchComparativeViewStoreViewHolder, position: Int) {
        // A position outside the list skips binding, so the holder keeps whatever it showed
        // before.
        val store = stores.getOrNull(position)?: return

        holder.bind(store)
    }

    override fun getItemCount(): Int {
        return stores.size
    }

    inner class SearchComparativeViewStoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(productQnt: ProductQnt) {
            val (store, productId, offerId, itemQnt) = productQnt

            with(itemView) {

                // A missing offer counts as 0 available, so any positive quantity marks the store
                // unavailable; for example, itemQnt 3 against 2 available gives true.
                val isStoreUnavailable = itemQnt > store.offer?.available.orZero()
                findViewById<CardPharmacies>(com.ixvavio.farmaciasapp.core.R.id.cardPharmaciesLarge).storeUnavailable = isStoreUnavailable
                this@with.isEnabled = !isStoreUnavailable

                findViewById<CardPharmacies>(com.ixvavio.farmaciasapp.core.R.id.cardPharmaciesLarge).priceProduct = store.offer
                findViewById<CardPharmacies>(com.ixvavio.farmaciasapp.core.R.id.cardPharmaciesLarge).storeCard = store
                // An offer with no id becomes 0, so a storeSelected of 0 would mark such a card as
                // selected.
                findViewById<CardPharmacies>(com.ixvavio.farmaciasapp.core.R.id.cardPharmaciesLarge).isSelected = storeSelected != null && storeSelected == store.offer?.id.orZero()

                // Replaces the availability-based value set above, so the final enabled state
                // depends only on isPurchase.
                this@with.isEnabled = this@SearchComparativeViewStoreAdapter.isPurchase
                this@with.setOnClickListener {
                    // A click toggles the selection: a matching id removes it, any other id
                    // selects. A store without an offer does nothing on click.
                    if (storeSelected == null || storeSelected != store.offer?.id.orZero()) {
                        store.offer?.let { offer ->
                            listener.onStoreClick(pharmacyId = store.id,
                                productId = productId,
                                itemQnt = itemQnt,
                                offerId = offerId,
                                virtualStock = offer.isVirtualStock
                            )
                        }
                    } else {
                        listener.onRemoveStore(productId, offerId)
                    }
                }
            }
        }
    }

    data class ProductQnt(
        val store: StoreComparativeView,
        val productId: Long,
        val offerId: Long,
        val itemQnt: Int
    )
}
