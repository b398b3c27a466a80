/*
 * Room entity keeping nullable access, refresh and device tokens, keyed by an id that defaults to
 * 0.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Token(
    @PrimaryKey val id: Long = 0,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val deviceToken: String? = null
)
