/*
 * Describes one status step with its origin and timestamp. The display fields (title, subtitle,
 * id, icon) default to null.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable
import java.util.Date

data class OrderStatus(val status: String, val origin: String, val updatedAt: Date,
    val title: String? = null, val subtitle: String? = null, val id: Long? = null, val icon: Icon? = null) : Serializable
