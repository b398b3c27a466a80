/*
 * Room row of table FavoriteStores, holding only a favorited store's id.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "FavoriteStores")
data class FavoriteStores(
    @PrimaryKey val id: Long
)
