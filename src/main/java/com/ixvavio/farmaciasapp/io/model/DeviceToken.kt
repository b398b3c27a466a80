/*
 * Room entity: one Devices row per token, upToDate defaulting to 0.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Devices")
data class DeviceToken(
    @PrimaryKey val token: String,
    val upToDate: Int = 0
)
