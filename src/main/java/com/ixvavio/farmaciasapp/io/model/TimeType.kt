/*
 * Serializable id-and-title pair; both fields are non-null Strings.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class TimeType(
    val id: String,
    val title: String
): Serializable
