/*
 * Room data access for the delivery_address table, which is read, replaced, updated and cleared
 * here as a whole rather than queried by key.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixvavio.farmaciasapp.io.model.Address

@Dao
interface DeliveryAddressDAO {
    /**
     * Returns null when the table is empty; if it holds several rows, Room maps only the first row
     * to the result.
     */
    @Query("SELECT * FROM delivery_address")
    suspend fun getDeliveryAddress(): Address?

    @Query("DELETE FROM delivery_address")
    suspend fun deleteDeliveryAddresses()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDeliveryAddress(address: Address)

    @Update
    suspend fun updateDeliveryAddress(address: Address)
}
