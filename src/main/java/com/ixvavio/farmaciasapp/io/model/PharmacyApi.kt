/*
 * Gson wrapper that maps the top-level "Pharmacy" key to one Pharmacy.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class PharmacyApi(
    @SerializedName("Pharmacy")
    val pharmacy: Pharmacy
)
