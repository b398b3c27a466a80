/*
 * Declares a suspend lookup of a single offer by id, with a factory that builds the implementation
 * from the remote verifier and offer service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Offer

interface OfferRepository {
    suspend fun getOffer(id: Long): Offer?

    companion object {
        fun create(): OfferRepositoryImpl {
            return OfferRepositoryImpl(RemoteApiVerifier, RetrofitInitializer.offerService())
        }
    }
}
