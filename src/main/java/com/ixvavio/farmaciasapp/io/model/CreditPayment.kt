/*
 * Gson-deserialized model holding the installment options offered for each credit-card brand, with
 * each property bound to an uppercase JSON key and null when absent. toListBrand turns those
 * properties into the list of brand keys that are present.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreditPayment(
    @SerializedName("CREDIT_VISA")
    val creditVisa: List<InstallmentOption>?,

    @SerializedName("CREDIT_MASTERCARD")
    val creditMastercard: List<InstallmentOption>?,

    @SerializedName("CREDIT_ELO")
    val creditElo: List<InstallmentOption>?,

    @SerializedName("CREDIT_AMEX")
    val creditAmex: List<InstallmentOption>?,

    @SerializedName("CREDIT_AURA")
    val creditAura: List<InstallmentOption>?,

    @SerializedName("CREDIT_JCB")
    val creditJcb: List<InstallmentOption>?,

    @SerializedName("CREDIT_DINERS")
    val creditDiners: List<InstallmentOption>?,

    @SerializedName("CREDIT_DISCOVER")
    val creditDiscover: List<InstallmentOption>?,

    @SerializedName("CREDIT_HIPER")
    val creditHiper: List<InstallmentOption>?,

    @SerializedName("CREDIT_HIPERCARD")
    val creditHipercard: List<InstallmentOption>?
) : Serializable {
    /**
     * Pairs each property with the same string as its SerializedName and keeps the keys whose list
     * is non-null, in insertion order. An empty list still counts as present. Example: only
     * creditVisa and creditElo set gives ["CREDIT_VISA", "CREDIT_ELO"].
     */
    fun toListBrand() : List<String> {
        return mapOf(
            "CREDIT_VISA" to creditVisa,
            "CREDIT_MASTERCARD" to creditMastercard,
            "CREDIT_ELO" to creditElo,
            "CREDIT_AMEX" to creditAmex,
            "CREDIT_AURA" to creditAura,
            "CREDIT_JCB" to creditJcb,
            "CREDIT_DINERS" to creditDiners,
            "CREDIT_DISCOVER" to creditDiscover,
            "CREDIT_HIPER" to creditHiper,
            "CREDIT_HIPERCARD" to creditHipercard
        )
            .filterValues { it != null }.keys.toList()
    }
}
