/*
 * Treats the stored delivery address as a single slot. Setting it clears every stored address
 * before inserting the new one, the confirmation update copies the current record, and all reads
 * go straight to the DAO.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.dao.DeliveryAddressDAO
import com.ixvavio.farmaciasapp.io.model.Address

class DeliveryAddressRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val addressDAO: DeliveryAddressDAO
) : Repository(apiVerifier),
    DeliveryAddressRepository {

    override suspend fun deleteDeliveryAddress() {
        addressDAO.deleteDeliveryAddresses()
    }

    /**
     * Passing null only clears the stored addresses; the result is read back from the DAO rather
     * than echoing the argument.
     */
    override suspend fun setDeliveryAddress(userAddress: Address?): Address? {
        addressDAO.deleteDeliveryAddresses()
        userAddress?.let {
            addressDAO.insertDeliveryAddress(it)
        }
        return addressDAO.getDeliveryAddress()
    }

    override suspend fun getDeliveryAddress(): Address? {
        return addressDAO.getDeliveryAddress()
    }

    override suspend fun updateConfirmMessage(): Address? {
        val currentAddress = addressDAO.getDeliveryAddress()
        // Only the confirmation flag changes; when nothing is stored, no update runs and null is
        // returned.
        val updatedAddress = currentAddress?.copy(incompleteMessageConfirm = true)

        updatedAddress?.let {
            addressDAO.updateDeliveryAddress(it)
        }
        return updatedAddress
    }
}
