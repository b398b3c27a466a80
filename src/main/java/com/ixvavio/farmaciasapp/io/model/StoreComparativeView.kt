/*
 * Holds one store's data for side-by-side comparison and derives a dot-decimal text rating from
 * its ranking field.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class StoreComparativeView (
    val distance: Float?,
    val isOpen: Boolean?,
    val shippings: List<Shipping>?,
    val id: Long,
    val page: String?,
    val name: String,
    val minimumOrderValue: Double?,
    val rating: Double?,
    val score: Int?,
    val coupon: List<String>?,
    val ranking: Double?,
    val offer: SearchResultOffer?
) : Serializable{

    companion object{
        const val RATING_DIV_VALUE = 20
    }

    val rating_2: String
        get() {
        ranking?.let {
            // Divides ranking by 20 and formats it to one decimal, then swaps any locale comma for
            // a dot; for example, ranking 90 gives "4.5", and a null ranking yields "0".
            return (String.format("%.1f",
                (it.toDouble()
                .div(RATING_DIV_VALUE)))).replace(",",".")
        }
        return "0"
    }
}
