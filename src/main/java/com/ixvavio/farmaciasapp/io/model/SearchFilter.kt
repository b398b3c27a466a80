/*
 * Holds search filter data, where only "tag_suggestions" is renamed and the other properties read
 * same-named JSON keys.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 * Gson can still leave non-null lists null if their keys are missing.
 */
data class SearchFilter(
    val filters: List<Filter>,
    @SerializedName("tag_suggestions")
    val tagSuggestions: List<FilterTag>,
    val appliedFilters: List<FilterTag>,
    val orderOptions: List<OrderOption>
)
