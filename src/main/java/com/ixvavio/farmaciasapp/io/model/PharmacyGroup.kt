/*
 * Holds one pharmacy group parsed by Gson, nesting its payment methods, address, images and
 * pharmacist details; @SerializedName maps snake_case JSON keys to properties.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable only works if every nested type is too; Gson leaves absent keys null even in
 * non-null properties.
 */
data class PharmacyGroup(
    val id: Long,
    val status: Int,
    val name: String,
    val picture: Image?,
    val description: String?,
    val cnpj: String?,
    @SerializedName("name_company") val nameCompany: String?,
    val pharmaceutical: String?,
    @SerializedName("pharmaceutical_detailed") val pharmaceuticalDetail: PharmaceuticalDetail?,
    @SerializedName("smart_action") val smartAction: SmartAction?,
    @SerializedName("cover_images") val coverImages: CoverImages?,
    @SerializedName("payment_methods") val paymentMethods: List<PharmacyPaymentMethod>,
    val address: Address,
    @SerializedName("contact_phones") val contactPhones: String?
): Serializable
