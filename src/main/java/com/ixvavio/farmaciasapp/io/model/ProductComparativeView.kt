/*
 * Groups a required product id with nullable name, page, isPurchase Int and Brand.
 */
package com.ixvavio.farmaciasapp.io.model

data class ProductComparativeView(
    val id: Long,
    val name: String?,
    val page: String?,
    val isPurchase: Int?,
    val brand: Brand?
)
