/*
 * Declares the Retrofit calls for catalog search, autocomplete, pharmacy lookup, home and slug
 * pages, and favorites, with each suspend method issuing one HTTP request. Every method returns a
 * Response wrapper, so a non-2xx status comes back as a value for the caller to check rather than
 * as an exception. The add and remove calls for favorites use the same paths, differ only by HTTP
 * method, and return the updated Favorites model.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.Favorites
import com.ixvavio.farmaciasapp.io.model.PageApi
import com.ixvavio.farmaciasapp.io.model.PharmaciesApi
import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.SuggestOption

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface AutoCompleteService {

    @POST("/v1/favorites/item")
    suspend fun addFavoriteItem(@Body body: RequestBody): Response<Favorites>

    @POST("/v1/favorites/pharmacy")
    suspend fun addStoreFavorite(@Body body: RequestBody): Response<Favorites>

    @GET("/v1/favorites")
    suspend fun getFavorites(): Response<Favorites>

    @GET("/v1/home")
    suspend fun getHome(): Response<PageApi>

    /**
     * The slug is URL-encoded into a single path segment, and a null pharmacyId drops that query
     * parameter entirely.
     */
    @GET("/v1/search/page/{slug}")
    suspend fun getPageBySlug(
        @Path("slug") productPage: String,
        @Query("pharmacyId") pharmacyId: Long? = null
    ): Response<PageApi>

    @GET("/v1/search/offer/related")
    suspend fun getRelatedCatalogProduct(
        @Query("productId") productId: Long,
        @Query("pharmacyId") pharmacyId: Long,
        @Query("rows") rows: Int = 15,
        @Query("offset") offset: Int = 0,
        @Query("order") order: String? = null
    ): Response<SearchOffersApi>

    /**
     * This path has no leading slash, unlike the others here, so Retrofit resolves it against the
     * base URL's path instead of the host root. Both maps expand into query pairs next to the
     * named parameters, and a key that appears in both maps is sent twice.
     */
    @GET("v2/search/offer")
    suspend fun getSearchOffer(
        @Query("search") search: String? = null,
        @Query("rows") rows: Int = 15,
        @Query("offset") offset: Int = 0,
        @Query("productId") productId: Long? = null,
        @Query("pharmacyId") pharmacyId: Long? = null,
        @QueryMap groups: Map<String, String>? = null,
        @Query("therapeuticClass") therapeuticClass: Int? = null,
        @Query("activePrinciple") activePrinciple: Int? = null,
        @Query("specialty") specialty: Int? = null,
        @QueryMap filters: Map<String, String>? = null,
        @Query("userId") userId: String? = null
    ): Response<SearchOffersApi>

    @GET("/v1/search/pharmacy/detail/{id}")
    suspend fun getStore(@Path("id") id: Long): Response<Store>

    @GET("/v1/search/pharmacy")
    suspend fun getStores(
        @Query("search") search: String? = null,
        @QueryMap queries: Map<String, String>,
        @QueryMap filters: Map<String, String>
    ): Response<PharmaciesApi>

    @GET("/v1/search/offer-pharmacy/autocomplete")
    suspend fun getSuggestOptions(
        @Query("search") search: String?,
        @Query("pharmacyId") pharmacyId: Long? = null
    ): Response<List<SuggestOption>>

    @HTTP(method = "DELETE", path = "/v1/favorites/item", hasBody = true)
    suspend fun removeFavoriteItem(@Body body: RequestBody): Response<Favorites>

    @HTTP(method = "DELETE", path = "/v1/favorites/pharmacy", hasBody = true)
    suspend fun removeStoreFavorite(@Body body: RequestBody): Response<Favorites>

}
