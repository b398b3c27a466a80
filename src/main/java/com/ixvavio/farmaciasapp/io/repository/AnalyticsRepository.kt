/*
 * Declares the analytics events the app's screens can record, each as a suspend function that must
 * be called from a coroutine. The companion's create builds the one implementation from the
 * Firebase Analytics, AppsFlyer and AWS Firehose clients held by their initializers, plus token
 * and order repositories. Add-to-cart and view-item each come in two overloads: one takes cart or
 * offer model objects with a Context, the other takes loose ids, a name and a price, any of which
 * may be null.
 */
package com.ixvavio.farmaciasapp.io.repository

import android.content.Context
import com.ixvavio.farmaciasapp.io.common.AWSInitializer
import com.ixvavio.farmaciasapp.io.common.AppsFlyerInitializer
import com.ixvavio.farmaciasapp.io.common.FirebaseAnalyticsInitializer
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem

interface AnalyticsRepository {

    suspend fun logSignUp(method: String, context: Context?)

    suspend fun logSignIn(email: String)

    suspend fun noPayloadEvent(key: String)

    suspend fun homeEvent(key: String, params: List<Pair<String, String>>?)

    suspend fun loginEvent(key: String, email: String)

    suspend fun logSearch(searchTerm: String, context: Context)

    suspend fun errorEvent(error :String)

    suspend fun logAddToWishList(productId: Long)


    suspend fun logAddToCart(currency :String, shoppingCartItem : ShoppingCartItem, quantity :Int, context: Context)

    suspend fun logRemoveFromCart(currency :String ,shoppingCartItem : ShoppingCartItem, quantity :Int, context: Context)

    suspend fun logViewItem(
        currency :String,
        searchOffer: SearchOffer,
        context: Context,
    )

    /** Product screen forms: the offer, its name and unit price as that screen knows them (Firebase only). */
    suspend fun logAddToCart(currency: String, offerId: Long?, quantity: Int, name: String?, price: Double?)

    suspend fun logViewItem(currency: String, offerId: Long?, warehouseId: Long?, name: String?, price: Double?)

    /**
     * Both the cart info and the cart are nullable, so the call compiles even when a caller has
     * neither at hand.
     */
    suspend fun logPurchase(currency :String, shoppingCartInfo : ShoppingCartInfo?,  shoppingCart : ShoppingCart?, context: Context)

    suspend fun ordersEvent(key: String, order: Order, userId:String)

    suspend fun purchaseEvent(orderId:String, userId:String, multiStore:String)

    suspend fun logBeginCheckout(currency :String, price : Double, shoppingCartItems : List<ShoppingCartItem>)

    /**
     * params defaults to null, so callers can omit the extra key/value pair. storeId is nullable,
     * while multiStore and userId are always required.
     */
    suspend fun navigationalPayload(key: String, storeId: Long?, multiStore: String, userId: String, params: Pair<String, String>? = null)

    /**
     * Both coordinates are nullable, so callers without a position pass null.
     */
    suspend fun unloggedPayload(key: String, userId: String, lat: Double?, lng: Double?)


    companion object {
        // Each call builds a new implementation and calls create on the token and order
        // repositories. The three analytics clients are read from their initializers' properties.
        fun create() = AnalyticsRepositoryImpl(
            FirebaseAnalyticsInitializer.firebaseAnalytics,
            AppsFlyerInitializer.appsFlyer,
            AWSInitializer.firehose,
            TokenRepository.create(),
            OrderRepository.create(),
        )
    }
}
