/*
 * Stores an order review read by Gson: its id, rating, and the review time taken from
 * "reviewed_at" as a Date.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class OrderReview(
    val id: Long,
    val rating: Long,
    @SerializedName("reviewed_at")
    val reviewedAt: Date
)
