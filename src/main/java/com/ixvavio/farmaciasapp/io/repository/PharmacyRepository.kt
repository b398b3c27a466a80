/*
 * Declares suspend lookups of a pharmacy and its shipping data by pharmacy id, plus a factory that
 * wires the implementation to the shared remote verifier and the Retrofit pharmacy service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.PharmacyShipping

interface PharmacyRepository{
    suspend fun getPharmacy(pharmacyId: Long): Pharmacy?
    suspend fun getPharmacyShipping(pharmacyId: Long): PharmacyShipping?

    companion object {
        // Returns the concrete implementation type, and each call builds a new instance.
        fun create() : PharmacyRepositoryImpl =
            PharmacyRepositoryImpl(apiVerifier = RemoteApiVerifier, pharmacyService = RetrofitInitializer.pharmacyService())
    }
}
