/*
 * Gson wrapper reading Badges from the "Badges" key; the property is null when that key is absent.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class BadgesApi(
    @SerializedName("Badges")
    val badges: Badges?
)
