/*
 * Holds a state's id, name and code, and Gson maps the JSON keys id and name onto idState and
 * nameState.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class State(
    @SerializedName("id")
    val idState: Long,

    @SerializedName("name")
    val nameState: String,

    val code: String
) : Serializable
