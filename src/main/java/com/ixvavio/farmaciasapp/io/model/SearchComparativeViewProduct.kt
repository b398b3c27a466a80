package com.ixvavio.farmaciasapp.io.model

// ----- SearchComparativeViewProduct -----

data class SearchComparativeViewProduct(
    val product    : ProductComparativeView?,
    val pharmacies : List<StoreComparativeView>?
)
