package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * Without SerializedName, the JSON keys must match these property names exactly.
 */
data class InstallmentOption(val installmentValue: Double,
                        val installments: Int,
                        val total: Double
) : Serializable
