/*
 * Holds one offer's current and original prices, availability, discount percentage, optional label
 * and origin code.
 */
package com.ixvavio.farmaciasapp.io.model

data class SearchResultOffer(
    val id: Long,
    val price: Double,
    val priceOriginal: Double,
    val available: Int,
    val percentageDiscount: Int,
    val label: SearchLabel?,
    val origin: String
){
    /**
     * Only an origin of exactly F counts as physical stock, so lowercase f or any other value
     * gives true.
     */
    val isVirtualStock: Boolean get() = origin != "F"
}
