package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * Mutable fields are part of equals and hashCode, so changing quantity or amount changes equality.
 */
data class ShoppingCartItem(
    var hasStock: Boolean,
    var forcedStockChange: Boolean,
    var amount: Double,
    val ean: String,
    var quantity: Int,
    val productId: String,
    val offerId: String,
    val priceOriginal: Double,
    val page: String,
    val hasChanged: Boolean,
    val price: Double,
    val origin: String,
    val name: String,
    val stock: Int,
    val brand: String,
    var orderStatus: OrderItemStatus? = null,
    // Sent by the older /mobile/v2/shopping-cart only
    val offer: Offer? = null,
    val image: Image? = null
) : Serializable {
    // True se o productId não for numérico (item de marketplace).
    val isFromMarketplace: Boolean
        get() = productId.toLongOrNull() == null

    /**
     * Any origin other than exactly "F" (case-sensitive) counts as virtual stock.
     */
    val isVirtualStock: Boolean
        get() = origin != "F"
}
