/*
 * Gson maps JSON id and name onto idCity and nameCity, and state keeps its key.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class City(
    @field:SerializedName("id") val idCity: Long,
    @field:SerializedName("name") val nameCity: String,
    val state: State
): Serializable
