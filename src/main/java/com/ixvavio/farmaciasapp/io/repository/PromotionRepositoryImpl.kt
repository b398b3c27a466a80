/*
 * Implements the promotions lookup by handing the Retrofit call to the inherited http helper,
 * which takes the response and produces the promotion list the interface returns.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.PromotionsService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.Promotions

class PromotionRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val promotionsService: PromotionsService
): Repository(apiVerifier), PromotionRepository {

    override suspend fun getPromotions(pharmacyId: List<Long>?, isActive: Boolean?): List<Promotions> {
        // Both filters are passed through unchanged, so null still means "no filter" at the
        // service level.
        return http { promotionsService.getPromotions(pharmacyId, isActive) }
    }
}
