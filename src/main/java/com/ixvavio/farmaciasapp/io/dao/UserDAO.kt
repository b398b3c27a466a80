/*
 * Room access to the locally stored user: upsert, read one row or null, and clear the table.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.User

@Dao
interface UserDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: User)

    /**
     * At most one row is returned, and nothing decides which one if several exist.
     */
    @Query("SELECT * FROM User limit 1")
    suspend fun getUser(): User?

    @Query("DELETE FROM User")
    suspend fun deleteUsers()
}
