/*
 * Declares the Retrofit endpoints for product search. They cover term autocomplete, filter lists
 * for a search resource, paged offer results by term or by resource id, product details, and
 * related products. Paged calls take rows and offset, and the defaults return the first page.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.OfferProductApi
import com.ixvavio.farmaciasapp.io.model.SearchFilterApi
import com.ixvavio.farmaciasapp.io.model.SearchOfferApi
import com.ixvavio.farmaciasapp.io.model.SuggestOptionsApi
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchService {
    /**
     * The term is placed in the path, so Retrofit URL-encodes it, including any slash it contains.
     */
    @GET("/mobile/v2/search/offer/complete/{term}")
    suspend fun getSuggestOptions(@Path("term") term: String): Response<SuggestOptionsApi>

    /**
     * A null order or term is left out of the query, because Retrofit skips null query values. By
     * default, 15 rows are requested.
     */
    @GET("/mobile/v2/search/product-offer/filters/{resourceId}")
    suspend fun getSearchFilters(
        @Path("resourceId") resourceId: String,
        @Query("order") order: Long? = null,
        @Query("redirect") redirect: Int = 1,
        @Query("rows") rows: Int = 15,
        @Query("term") term: String? = null
    ): Response<SearchFilterApi>

    /**
     * This is a POST whose filter payload comes from a RequestBody built by the caller. The term,
     * sort order and paging stay in the query string, with 20 rows from offset 0 by default.
     */
    @POST("/mobile/v2/search/product-offer/")
    suspend fun searchOffers(
        @Query("term") term: String,
        @Query("order") order: Long? = null,
        @Query("rows") rows: Int = 20,
        @Query("offset") offset: Int = 0,
        @Query("redirect") redirect: Int = 1,
        @Body body: RequestBody
    ): Response<SearchOfferApi>

    /**
     * Re-reads results for a known resource id without a body, using the same 20-row default page.
     */
    @GET("/mobile/v2/search/product-offer/{resourceId}")
    suspend fun getSearchOffers(
        @Path("resourceId") resourceId: String,
        @Query("rows") rows: Int = 20,
        @Query("offset") offset: Int = 0
    ): Response<SearchOfferApi>

    /**
     * type is a path segment chosen by the caller. A null search_resource_id or pharmacy_id is
     * simply not sent.
     */
    @GET("/mobile/v2/search/product-offer/{type}/{productId}/details")
    suspend fun getProductDetail(
        @Path("type") type: String,
        @Path("productId") productId: Long,
        @Query("search_resource_id") searchResourceId: String?,
        @Query("pharmacy_id") pharmacyId: Long?
    ): Response<OfferProductApi>

    /**
     * This matches getRelatedCatalogProduct except for the product segment of the path.
     */
    @GET("/mobile/v2/search/product-offer/product/{productId}/related")
    suspend fun getRelatedProduct(
        @Path("productId") productId: Long,
        @Query("pharmacy_id") pharmacyId: Long?
    ): Response<SearchOfferApi>

    @GET("/mobile/v2/search/product-offer/catalog_product/{productId}/related")
    suspend fun getRelatedCatalogProduct(
        @Path("productId") productId: Long,
        @Query("pharmacy_id") pharmacyId: Long?
    ): Response<SearchOfferApi>
}
