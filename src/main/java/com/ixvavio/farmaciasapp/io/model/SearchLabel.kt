package com.ixvavio.farmaciasapp.io.model

// ----- SearchLabel -----

data class SearchLabel(
    val text     : String,
    val textColor: String,
    val bgColor  : String
)
