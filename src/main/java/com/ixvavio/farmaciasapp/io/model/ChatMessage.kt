/*
 * Chat message model where the first three fields carry explicit Gson names and the rest use their
 * field names. The last five fields default to null, so a message can be built from just an id and
 * a body.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.File
import java.math.BigInteger
import java.util.Date

data class ChatMessage(
    @SerializedName("userFreshdeskId")
    val userFreshdeskId : BigInteger?,
    @SerializedName("email")
    val body : String?,
    @SerializedName("attachment")
    val attachment : File? = null,
    val message: String? = null,
    val file: ChatMessageFile? = null,
    val createdAt: Date? = null,
    val type: ChatType? = null,
    val author: ChatAuthor? = null
)
