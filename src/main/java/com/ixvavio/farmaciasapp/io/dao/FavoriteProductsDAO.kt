/*
 * Room access to favorite products: insert or replace them one at a time, read them all, or wipe
 * the table.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.FavoriteProducts

@Dao
interface FavoriteProductsDAO {

    /**
     * A product whose primary key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavoriteProduct(favoriteProduct: FavoriteProducts)

    /**
     * Returns an empty list rather than null when no favorites exist.
     */
    @Query("SELECT * FROM Favorites")
    suspend fun getFavoriteProducts(): List<FavoriteProducts>

    @Query("DELETE FROM Favorites")
    suspend fun deleteAll()

}
