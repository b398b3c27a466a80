/*
 * One payment method a pharmacy accepts; the JSON key has_reward fills reward, and options may be
 * absent.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PharmacyPaymentMethod(
    val id: Long,
    val title: String,
    @SerializedName("has_reward") val reward: Boolean,
    val options: PharmacyPaymentOptions?
): Serializable
