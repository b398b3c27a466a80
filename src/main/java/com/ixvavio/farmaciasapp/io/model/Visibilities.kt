/*
 * Gson model whose purchaseMobile int is read from the JSON key purchase_mobile.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class Visibilities(
    @SerializedName("purchase_mobile")
    val purchaseMobile: Int,
)
