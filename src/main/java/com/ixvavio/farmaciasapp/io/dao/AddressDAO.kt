/*
 * Room access for the delivery address: insert or replace it, read the single row whose id is
 * 'delivery', update it, or delete every row of the table.
 */
package com.ixvavio.farmaciasapp.io.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixvavio.farmaciasapp.io.model.Address

@Dao
interface AddressDAO {
    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDeliveryAddress(address: Address)

    @Query("SELECT * FROM Address where id = 'delivery' limit 1")
    suspend fun getDeliveryAddress(): Address?

    @Update
    suspend fun updateDeliveryAddress(address: Address)

    @Query("DELETE FROM Address")
    suspend fun deleteDeliveryAddresses()
}
