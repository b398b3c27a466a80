/*
 * Binds a pharmacy card to a store and forwards its clicks. Favourite changes go out with the
 * store id, and a tap on the row passes the whole store.
 */
package com.ixvavio.farmaciasapp.core.adapter.viewHolder

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.CarouselItemsAdapter
import com.ixvavio.farmaciasapp.core.ui.CardPharmacies
import com.ixvavio.farmaciasapp.core.ui.Favorite
import com.ixvavio.farmaciasapp.io.model.Store

class CarouselPharmaciesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    fun bind(
        store: Store,
        isUserLogged: Boolean,
        listener: CarouselItemsAdapter.AdapterListener
    ) {
        itemView.apply {
            findViewById<CardPharmacies>(R.id.cardPharmacies).onFavoriteChange = { isFavorite ->
                listener.onFavoriteChanged(isFavorite, store.id)
            }

            // The favourite toggle is visible only when the user is logged in.
            findViewById<CardPharmacies>(R.id.cardPharmacies).findViewById<Favorite>(R.id.favoriteStore).isVisible = isUserLogged
            findViewById<CardPharmacies>(R.id.cardPharmacies).pharmacyCard = store
            setOnClickListener {
                listener.onPharmacyClicked(store)
            }
        }
    }

}
