/*
 * Gson-mapped filter with its list of selectable options; the JSON key filter_type fills
 * filterType.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 * filterType stays a raw string; FilterType.from turns it into an enum value, or null if it is
 * unknown.
 */
data class Filter(
    val filter: String,
    @SerializedName("filter_type")
    val filterType: String,
    val title: String,
    val options: List<FilterOption>
)
