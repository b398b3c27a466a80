/*
 * Gson wrapper that reads the "Page" key of a response into a PageSlug.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class PageSlugApi(
    @SerializedName("Page")
    val page: PageSlug
)
