/*
 * Describes a titled tag whose color strings, integer left icon and badge count are all optional
 * and default to null.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class Tag(
    val title: String,
    val color: String? = null,
    val selectedColor: String? = null,
    val selectedTextColor: String? = null,
    val textColor: String? = null,
    val backgroundColor: String? = null,
    val leftIcon: Int? = null,
    val badgeNumber: Int? = null
) : Serializable
