/*
 * Id plus a text field named tile, with data-class equality.
 */
package com.ixvavio.farmaciasapp.io.model

data class NotificationType(val id: Long, val  tile: String)
