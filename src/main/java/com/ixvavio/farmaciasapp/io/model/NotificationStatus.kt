/*
 * Plain id and name pair with data-class equality and copy.
 */
package com.ixvavio.farmaciasapp.io.model

data class NotificationStatus(val id: Long, val  name: String)
