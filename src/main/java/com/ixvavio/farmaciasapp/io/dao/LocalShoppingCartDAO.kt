/*
 * Room access to the local_shopping_cart table, which is read here as one optional row, replaced
 * on insert or wiped entirely.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.LocalShoppingCart

@Dao
interface LocalShoppingCartDAO {
    @Query("SELECT * FROM local_shopping_cart")
    suspend fun getLocalShoppingCart(): LocalShoppingCart?

    @Query("DELETE FROM local_shopping_cart")
    suspend fun deleteLocalShoppingCart()

    /**
     * REPLACE makes an insert whose primary key already exists overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocalShoppingCart(localShoppingCart: LocalShoppingCart)
}
