package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * Without SerializedName, the JSON keys must match these property names exactly.
 */
data class InstallmentOption(val installmentValue: Double,
                        val installments: Int,
                        val total: Double,
                        // The older checkout's installment options list their rates
                        val rates: List<InstallmentRate>? = null
) : Serializable
