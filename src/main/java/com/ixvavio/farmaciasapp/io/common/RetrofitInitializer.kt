/*
 * Creates one shared OkHttp client and four Retrofit instances, one per base URL from Configs, and
 * hands out service proxies from them. init must run after DatabaseInitializer.init, because each
 * request reads the token table. It must also run before any service accessor, which would
 * otherwise hit an uninitialized lateinit. Base URLs are read once here, so a changed
 * farmacias.server setting takes effect only on the next init.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import com.google.gson.GsonBuilder
import com.ixvavio.farmaciasapp.io.api.AutoCompleteService
import com.ixvavio.farmaciasapp.io.api.CartService
import com.ixvavio.farmaciasapp.io.api.ChatService
import com.ixvavio.farmaciasapp.io.api.ComparativeViewService
import com.ixvavio.farmaciasapp.io.api.CustomerAuthorizationService
import com.ixvavio.farmaciasapp.io.api.CustomerService
import com.ixvavio.farmaciasapp.io.api.EventService
import com.ixvavio.farmaciasapp.io.api.GeocoderService
import com.ixvavio.farmaciasapp.io.api.LandingPageService
import com.ixvavio.farmaciasapp.io.api.LinxService
import com.ixvavio.farmaciasapp.io.api.OfferService
import com.ixvavio.farmaciasapp.io.api.OrderService
import com.ixvavio.farmaciasapp.io.api.PharmacyService
import com.ixvavio.farmaciasapp.io.api.PoliticsService
import com.ixvavio.farmaciasapp.io.api.PromotionsService
import com.ixvavio.farmaciasapp.io.api.SearchService
import com.ixvavio.farmaciasapp.io.api.SettingsService
import com.ixvavio.farmaciasapp.io.api.ShoppingCartService
import com.ixvavio.farmaciasapp.io.api.TicketService
import com.ixvavio.farmaciasapp.io.api.UserService
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit clients of every service. Calls carry the stored access token as a bearer
 * token; a 401 goes to TokenAuthenticator, which refreshes the token and retries once.
 */
object RetrofitInitializer {

    /**
     * All four share the client and converter built in init and differ only by base URL.
     */
    private lateinit var api: Retrofit
    private lateinit var linxEvents: Retrofit
    private lateinit var linxSearch: Retrofit
    private lateinit var geocoder: Retrofit

    fun init(context: Context) {
        // Each request reads the latest stored token, so a refreshed token is used by the very
        // next call without rebuilding the client.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val accessToken = runBlocking { DatabaseInitializer.tokenDao().getToken()?.accessToken }
                val request = chain.request().newBuilder()
                // With no stored token, the request goes out unchanged, with no Authorization
                // header.
                accessToken?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }
            .authenticator(TokenAuthenticator())
            .build()
        // Date fields are parsed and written in this one pattern, with no time zone; a value in
        // another format fails conversion.
        val converter = GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create())
        // This local helper makes all four instances share the same client, token handling and
        // converter.
        fun retrofit(baseUrl: String) =
            Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(converter).build()

        api = retrofit(Configs.api)
        linxEvents = retrofit(Configs.linxEvents)
        linxSearch = retrofit(Configs.linxSearch)
        geocoder = retrofit(Configs.geocoder)
    }

    /**
     * Each call creates a fresh proxy; every accessor down to userService goes to the main API
     * instance.
     */
    fun autoCompleteService(): AutoCompleteService = api.create(AutoCompleteService::class.java)
    fun cartService(): CartService = api.create(CartService::class.java)
    fun chatService(): ChatService = api.create(ChatService::class.java)
    fun comparativeViewService(): ComparativeViewService = api.create(ComparativeViewService::class.java)
    fun contentService(): PoliticsService = api.create(PoliticsService::class.java)
    fun customerAuthorizationService(): CustomerAuthorizationService = api.create(CustomerAuthorizationService::class.java)
    fun customerService(): CustomerService = api.create(CustomerService::class.java)
    fun landingPageService(): LandingPageService = api.create(LandingPageService::class.java)
    fun offerService(): OfferService = api.create(OfferService::class.java)
    fun orderService(): OrderService = api.create(OrderService::class.java)
    fun pharmacyService(): PharmacyService = api.create(PharmacyService::class.java)
    fun promotionsService(): PromotionsService = api.create(PromotionsService::class.java)
    fun searchService(): SearchService = api.create(SearchService::class.java)
    fun settingsService(): SettingsService = api.create(SettingsService::class.java)
    fun shoppingCartService(): ShoppingCartService = api.create(ShoppingCartService::class.java)
    fun ticketService(): TicketService = api.create(TicketService::class.java)
    fun userService(): UserService = api.create(UserService::class.java)
    /**
     * These three use their own instances; with the shown Configs, all four resolve to the same
     * server.
     */
    fun eventService(): EventService = linxEvents.create(EventService::class.java)
    fun linxService(): LinxService = linxSearch.create(LinxService::class.java)
    fun geocoderService(): GeocoderService = geocoder.create(GeocoderService::class.java)
}
