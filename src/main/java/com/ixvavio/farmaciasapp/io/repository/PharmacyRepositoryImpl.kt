/*
 * Fetches pharmacy data by wrapping each PharmacyService call in the http block inherited from
 * Repository, which gets the verifier passed to the base class.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.PharmacyService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.PharmacyShipping

class PharmacyRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val pharmacyService: PharmacyService
) : Repository(apiVerifier), PharmacyRepository {

    /**
     * The response wrapper is unpacked with a safe call, so a null http result becomes a null
     * Pharmacy.
     */
    override suspend fun getPharmacy(pharmacyId: Long): Pharmacy? =
        http {
            pharmacyService.getPharmacy(pharmacyId)
        }?.pharmacy

    /**
     * Unlike getPharmacy, this returns the http result as it is, with no field unpacked.
     */
    override suspend fun getPharmacyShipping(pharmacyId: Long): PharmacyShipping? =
        http {
            pharmacyService.getPharmacyShipping(pharmacyId)
        }
}
