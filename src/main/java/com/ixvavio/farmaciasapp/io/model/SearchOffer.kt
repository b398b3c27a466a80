package com.ixvavio.farmaciasapp.io.model

/**
 * Each search hit pairs an offer with its product and pharmacy; none nullable.
 */
data class SearchOffer(
    val offer    : SearchResultOffer,
    val product  : SearchProduct,
    val pharmacy : Store,
    // The older /mobile/v2 related offers: one SearchOffer holding the product list
    val data     : List<OfferProduct>? = null
)
// ----- SearchOffer -----
