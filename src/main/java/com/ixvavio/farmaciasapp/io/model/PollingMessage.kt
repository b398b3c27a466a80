/*
 * Room entity in table Polling with ticketId as primary key, so a second row with the same
 * ticketId conflicts.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "Polling")
data class PollingMessage(
    @PrimaryKey val ticketId: Int,
    val messages: Int
) : Serializable
