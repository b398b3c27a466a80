/*
 * Banner data read from JSON, where Gson maps the action_title, images and smart_action keys;
 * description and smartAction may be null.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class Banner(
    val id: Long,
    val title: String,
    val description: String?,
    @SerializedName("action_title")
    val actionTitle: String,
    @SerializedName("images")
    val image: MobileImage,
    @SerializedName("smart_action")
    val smartAction: SmartAction?
)
