package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.Store

// Orders favorite stores before the rest.
class FavoriteStoreComparator: Comparator<Store> {
    /**
     * Arguments are swapped so the larger value, the favorite, sorts first; equal values give 0,
     * so a stable sort keeps their order.
     */
    override fun compare(o: Store, o1: Store) =
        compareValues(o1.favorite, o.favorite)
}
