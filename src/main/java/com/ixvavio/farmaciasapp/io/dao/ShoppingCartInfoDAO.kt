/*
 * Room access to a cart summary in shopping_cart_info, treated as one row: write by replace, read
 * the first row or null, delete every row.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo

@Dao
interface ShoppingCartInfoDAO {
    /**
     * Replace on conflict lets the cart info be saved again under the same key without deleting it
     * first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShoppingCartInfo(shoppingCartInfo: ShoppingCartInfo)

    @Query("SELECT * FROM shopping_cart_info limit 1")
    suspend fun getShoppingCartInfo(): ShoppingCartInfo?

    @Query("DELETE FROM shopping_cart_info")
    suspend fun deleteShoppingCartInfo()
}
