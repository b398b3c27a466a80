/*
 * Serializable shipping category of a pharmacy, holding just its name.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PharmacyShippingCategory(
    val name: String
) : Serializable
