/*
 * Wrapper for a JSON object keyed "InstallmentOption"; the field is null when that key is missing.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class InstallmentOptionApi(
    @SerializedName("InstallmentOption")
    val installmentOption: InstallmentOption?
)
