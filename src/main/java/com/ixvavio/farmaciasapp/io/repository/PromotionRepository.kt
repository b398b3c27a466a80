/*
 * Defines the promotions lookup as an interface whose companion factory wires the concrete
 * implementation with the remote API verifier and the Retrofit-built promotions service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Promotions

interface PromotionRepository {

    suspend fun getPromotions(
        pharmacyId: List<Long>? = null,
        isActive: Boolean? = null
    ): List<Promotions>

    companion object {
        // Each call builds a new implementation instance and returns it as the concrete type, not
        // as the interface.
        fun create(): PromotionRepositoryImpl =
            PromotionRepositoryImpl(RemoteApiVerifier, RetrofitInitializer.promotionsService())
    }
}
