/*
 * Room access to search history: terms are upserted, listed newest first by created_at, and
 * removed one at a time.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.SearchTerm

@Dao
interface SearchTermDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSearchTerm(searchTerm: SearchTerm)

    /**
     * A term with a later created_at sorts ahead of an older one.
     */
    @Query("SELECT * FROM SearchTerm ORDER BY created_at DESC")
    suspend fun getSearchTerms(): List<SearchTerm>

    @Delete
    suspend fun deleteSearchTerm(searchTerm: SearchTerm)
}
