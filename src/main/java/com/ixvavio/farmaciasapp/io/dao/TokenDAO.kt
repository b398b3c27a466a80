/*
 * Room access to a stored token: write it, replacing on key conflict, and read one row back.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.Token

@Dao
interface TokenDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertToken(token: Token)

    /**
     * Null until a token has been saved.
     */
    @Query("SELECT * FROM Token limit 1")
    suspend fun getToken(): Token?
}
