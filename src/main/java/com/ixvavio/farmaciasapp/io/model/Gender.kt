/*
 * Gson model mapping JSON id, code and description onto gender-prefixed properties, all nullable.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class Gender(
    @SerializedName("id")
    val genderId: Long?,

    @SerializedName("code")
    val genderCode: Int?,

    @SerializedName("description")
    val genderDescription: String?,
)
