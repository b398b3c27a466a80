/*
 * Declares reading, setting and deleting the delivery address and updating its confirm message.
 * Its create builds the implementation from the remote API verifier and the delivery address DAO.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.model.Address

interface DeliveryAddressRepository {
    /**
     * The return type is Address?, so callers must handle a missing address.
     */
    suspend fun getDeliveryAddress():Address?
    suspend fun setDeliveryAddress(userAddress: Address? = null):Address?
    suspend fun deleteDeliveryAddress()
    suspend fun updateConfirmMessage():Address?

    companion object {
        fun create() = DeliveryAddressRepositoryImpl(
            RemoteApiVerifier,
            DatabaseInitializer.deliveryAddressDao()
        )
    }
}
