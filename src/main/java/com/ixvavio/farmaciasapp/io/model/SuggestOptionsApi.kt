/*
 * Wraps the suggestion list Gson reads from the capitalized "SuggestOptions" key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class SuggestOptionsApi(
    @SerializedName("SuggestOptions") val suggestOptions: List<SuggestOption>
)
