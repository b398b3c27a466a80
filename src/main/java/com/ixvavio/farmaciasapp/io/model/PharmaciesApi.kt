/*
 * Carries a list of Store entries with a total count; the list can be reassigned.
 */
package com.ixvavio.farmaciasapp.io.model

data class PharmaciesApi (
    var pharmacies: List<Store>,
    val total: Int
)
