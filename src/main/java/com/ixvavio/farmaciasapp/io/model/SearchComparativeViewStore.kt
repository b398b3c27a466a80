package com.ixvavio.farmaciasapp.io.model

// ----- SearchComparativeViewStore -----

data class SearchComparativeViewStore(
    val pharmacy : Store?,
    val offers     : List<ComparativeViewProduct>?,
)
