package com.ixvavio.farmaciasapp.io.model

/**
 * All three fields are required non-null strings; type is not checked here.
 */
data class SearchTerm(
    val term: String,
    val type: String,
    val userId: String
)
