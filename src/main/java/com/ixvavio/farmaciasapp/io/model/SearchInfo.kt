/*
 * Pairs a resource id with untyped, nullable params, so readers must check and cast params
 * themselves.
 */
package com.ixvavio.farmaciasapp.io.model

data class SearchInfo(
    val resourceId: String,
    val params: Any?
)
