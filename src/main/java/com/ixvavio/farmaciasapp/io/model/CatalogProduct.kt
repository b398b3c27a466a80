/*
 * Catalog response whose only content is its list of offers.
 */
package com.ixvavio.farmaciasapp.io.model

data class CatalogProduct(
    val offers: List<OfferProduct>
)
