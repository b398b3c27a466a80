package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * SerializedName pins the JSON keys, so renaming these properties keeps parsing.
 */
data class Pharmacy(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String
) : Serializable
