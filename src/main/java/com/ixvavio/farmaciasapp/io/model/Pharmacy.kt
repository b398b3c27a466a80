/*
 * Models a pharmacy read from JSON by Gson, whose @SerializedName annotations map snake_case keys
 * such as cover_images onto camelCase properties.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id and name lack defaults, so every construction must supply them; payment methods default
 * to an empty list, while the other extras default to null.
 */
data class Pharmacy(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    // Sent only by the pharmacy details (PharmacyApi): the pharmacy page and the product screens
    val picture: Image? = null,
    @SerializedName("cover_images") val coverImages: CoverImages? = null,
    @SerializedName("name_company") val nameCompany: String? = null,
    val cnpj: String? = null,
    @SerializedName("pharmaceutical_detailed") val pharmaceuticalDetail: PharmaceuticalDetail? = null,
    @SerializedName("payment_methods") val paymentMethods: List<PharmacyPaymentMethod> = emptyList(),
    val address: AddressTransient? = null,
    val warehouses: List<Warehouse>? = null,
    @SerializedName("smart_action") val smartAction: SmartAction? = null
) : Serializable
