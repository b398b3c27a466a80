/*
 * Room row of table Favorites, keyed only by a favorited product's id.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Favorites")
data class FavoriteProducts(
    @PrimaryKey val id: Long
)
