package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.File
import java.math.BigInteger

/**
 * body is written and read under the JSON key "email", not "body".
 */
data class ChatMessage(
    @SerializedName("userFreshdeskId")
    val userFreshdeskId : BigInteger?,
    @SerializedName("email")
    val body : String?,
    @SerializedName("attachment")
    val attachment : File? = null
)
