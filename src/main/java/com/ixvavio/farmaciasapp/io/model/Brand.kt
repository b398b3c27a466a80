/*
 * Serializable brand model: Gson reads smart_action into smartAction, and image and smartAction
 * may be null.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Brand(
    val id: Long,
    val name: String,
    val image: Image?,
    @SerializedName("smart_action") val smartAction: SmartAction?
): Serializable
