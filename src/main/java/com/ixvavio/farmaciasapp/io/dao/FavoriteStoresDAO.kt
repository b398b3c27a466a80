/*
 * Room access to favorite stores, shaped like the favorite products access: upsert one store, list
 * them all, or clear them.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.FavoriteStores

@Dao
interface FavoriteStoresDAO {

    /**
     * A store whose primary key already exists replaces the stored row instead of adding a
     * duplicate.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavoriteStore(favoriteStore: FavoriteStores)

    /**
     * Rows come back in no set order, and an empty table yields an empty list.
     */
    @Query("SELECT * FROM FavoriteStores")
    suspend fun getFavoriteStores(): List<FavoriteStores>

    /**
     * Clears every row in FavoriteStores.
     */
    @Query("DELETE FROM FavoriteStores")
    suspend fun deleteAll()

}
