package com.ixvavio.farmaciasapp.io.model

// ----- ProductLinx -----

data class ProductLinx(
    val pid:      String,
    val price:    Double,
    val sku:      Long,
    val quantity: Int
)
