/*
 * Gson-mapped department record; smart action and icon are nullable, so callers must handle their
 * absence.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class Department(
    val id: Long,
    val description: String,
    val name: String,
    @SerializedName("smart_action")
    val smartAction: SmartAction?,
    val icon: Image?
)
