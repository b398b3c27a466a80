/*
 * Room access to device tokens kept as one row: writes replace on key conflict, reads take the
 * first row, and delete empties the table.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixvavio.farmaciasapp.io.model.DeviceToken

@Dao
interface DeviceTokenDAO {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDeviceToken(deviceToken: DeviceToken)

    /**
     * Returns null when the table is empty; with no ORDER BY, which row comes back is unspecified
     * if several exist.
     */
    @Query("SELECT * FROM Devices limit 1")
    suspend fun getDeviceToken(): DeviceToken?

    @Query("DELETE FROM Devices")
    suspend fun deleteDeviceTokens()
}
