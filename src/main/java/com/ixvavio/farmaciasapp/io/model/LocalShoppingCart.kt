/*
 * Room entity storing a cart quantity per id in local_shopping_cart.
 */
package com.ixvavio.farmaciasapp.io.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_shopping_cart")
data class LocalShoppingCart(
    @PrimaryKey val id:Long,
    val quantity:Int
)
