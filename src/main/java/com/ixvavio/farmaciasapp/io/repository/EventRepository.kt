/*
 * Declares the analytics events the app reports: tracking, clicks, cart changes, product views,
 * searches and transactions. Its factory builds the implementation from the remote API verifier,
 * the event and linx Retrofit services and a TokenRepository.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.ProductLinx
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.UserLinx

interface EventRepository {

    companion object {
        fun create() = EventRepositoryImpl(
            RemoteApiVerifier,
            RetrofitInitializer.eventService(),
            RetrofitInitializer.linxService(),
            TokenRepository.create()
        )
    }

    suspend fun sendEventLinx(type: String, user: UserLinx)

    /**
     * Unlike the other events, this one takes the user as a plain id string instead of a UserLinx.
     */
    suspend fun sendEventClicks(trackingId: String, interactionType: String, userId: String)

    suspend fun sendEventChangeCart(
        shoppingCart: ShoppingCart,
        user: UserLinx
    )

    suspend fun sendEventProduct(offer: SearchOffer, user: UserLinx)

    suspend fun sendEventSearch(
        term: String,
        searchOffers: SearchOffersApi,
        user: UserLinx
    )

    suspend fun sendEventTransactionLinx(
        user: UserLinx,
        idCheckout: String,
        totalPrice: Double,
        listItems: List<ProductLinx>
    )
}
