/*
 * Room access to cached polling messages: a batch is written in one call, read back capped at 100
 * rows, and cleared as a whole.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.PollingMessage

@Dao
interface PollingDAO {
    /**
     * The whole list is inserted at once, and a conflicting key replaces the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPolling(pollingList: List<PollingMessage>)

    /**
     * With more than 100 rows stored, which 100 return is unspecified, since there is no ordering.
     */
    @Query("SELECT * FROM Polling limit 100")
    suspend fun getPolling(): List<PollingMessage>

    @Query("DELETE FROM Polling")
    suspend fun deletePolling()
}
