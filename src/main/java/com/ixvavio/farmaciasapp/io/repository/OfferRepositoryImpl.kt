/*
 * Fetches one offer by id through the Repository base's http helper and unwraps the offer from the
 * response.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.OfferService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.Offer

class OfferRepositoryImpl(apiVerifier: ApiVerifier, private val offerService: OfferService) : Repository(apiVerifier),
    OfferRepository {

    /**
     * The safe call returns null whenever http yields null, and otherwise returns the response's
     * offer field.
     */
    override suspend fun getOffer(id: Long): Offer? = http { offerService.getOffer(id) }?.offer
}
