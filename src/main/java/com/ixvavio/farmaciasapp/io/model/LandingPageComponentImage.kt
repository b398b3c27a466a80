/*
 * Holds six non-null image variant strings and implements java.io.Serializable.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class LandingPageComponentImage(
    val small: String,
    val medium: String,
    val large: String,
    val wide: String,
    val ultraWide: String,
    val mobile: String
) : Serializable
