/*
 * Chat subject whose description is filled from the JSON key title, not description.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class ChatSubject(
    val id: Long,
    @SerializedName("title")
    val description: String
)
