/*
 * Serializable favorite entry with optional id and name, plus a mutable selection flag.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class FavoriteItem(
    val id: Long? = null,
    val name: String? = null,
    var isSelected: Boolean = false
) : Serializable
