/*
 * Gson reads the single SearchFilter held under the response's "SearchFilters" key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class SearchFilterApi(
    @SerializedName("SearchFilters")
    val searchFilter: SearchFilter
)
