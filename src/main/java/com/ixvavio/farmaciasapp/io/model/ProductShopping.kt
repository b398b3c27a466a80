package com.ixvavio.farmaciasapp.io.model

// ----- ProductShopping -----

data class ProductShopping(
    val productId: Long,
    var offerId:   Long,
    var quantity:  Int,
    var pharmacyId: Long,
    var virtualStock: Boolean
)
