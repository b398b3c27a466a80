/*
 * Gson model for a conversation record made of a ticket id, user id, type, optional orderId,
 * subject, status, option strings and message list. createdAt is parsed straight into a Date, so
 * the date text must match Gson's configured format. Only orderId has a Kotlin default.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.util.Date

data class ChatResponse(
    @SerializedName("ticketId")
    val ticketID : Long,
    @SerializedName("userFreshdeskId")
    val userFreshdeskID : String,
    @SerializedName("type")
    val type : String,
    @SerializedName("orderId")
    val orderId : String? = null,
    @SerializedName("createdAt")
    val createdAt : Date,
    @SerializedName("subject")
    val subject : String,
    @SerializedName("options")
    val options : List<String>,
    @SerializedName("status")
    val status : String,
    @SerializedName("conversation")
    val conversation: List<Conversation>
)
