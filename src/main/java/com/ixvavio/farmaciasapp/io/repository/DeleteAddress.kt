/*
 * Deletes an address by its id alone; the response returns a list of addresses.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.model.Address
import retrofit2.Response

internal suspend fun UserRepositoryImpl.requestDeleteAddress(userAddress: Address): Response<MutableList<Address>> =
    customerService.deleteAddress(userAddress.id)
