/*
 * Holds the "smart_action" object that Gson reads from a page response.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class PageSlug(
    @SerializedName("smart_action")
    val smartAction: SmartAction
)
