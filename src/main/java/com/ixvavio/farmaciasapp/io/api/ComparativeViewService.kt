/*
 * Retrofit interface for comparative-view lists, covering reading, creating, editing and deleting
 * lists, adding and removing items, autocomplete, and product or pharmacy comparisons. Calls whose
 * path starts with {public} take that prefix from the caller and resolve relative to the base URL,
 * while the rest use fixed absolute paths from the host root. The edit, add-item and remove-items
 * calls return the updated ComparativeView.
 */
package com.ixvavio.farmaciasapp.io.api

import com.ixvavio.farmaciasapp.io.model.ComparativeView
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewProduct
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewStore

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ComparativeViewService {

    /**
     * The public value is URL-encoded as one segment, so a slash inside it is sent as %2F rather
     * than adding a path level.
     */
    @GET("{public}/v1/comparative-view/detail/{id}")
    suspend fun getListDetailComparativeView(
        @Path("public") public: String,
        @Path("id") id: String,
    ): Response<ComparativeView>

    @GET("/v1/comparative-view")
    suspend fun getListComparativeView(): Response<List<ComparativeView>>

    @POST("{public}/v1/comparative-view")
    suspend fun createListComparativeView(
        @Path("public") public: String,
    ): Response<ComparativeView>

    @POST("/v1/comparative-view/migrate")
    suspend fun migrateComparativeView(
    ): Response<Void>

    @PUT("/v1/comparative-view/{id}")
    suspend fun editListComparativeView(
        @Path("id") id: String,
        @Body body: RequestBody,
    ): Response<ComparativeView>

    /**
     * Deletion is typed to return a list of views, not the single view that was deleted.
     */
    @DELETE("/v1/comparative-view/{id}")
    suspend fun deleteListComparativeView(
        @Path("id") id: String,
    ): Response<List<ComparativeView>>

    @PUT("{public}/v1/comparative-view/{id}/add")
    suspend fun addItemComparativeView(
        @Path("public") public: String,
        @Path("id") id: String,
        @Body body: RequestBody,
    ): Response<ComparativeView>

    @PUT("{public}/v1/comparative-view/{id}/remove")
    suspend fun deleteItemsComparativeView(
        @Path("public") public: String,
        @Path("id") id: String,
        @Body body: RequestBody,
    ): Response<ComparativeView>

    @GET("{public}/v1/comparative-view/autocomplete")
    suspend fun getAutoCompleteComparativeView(
        @Path("public") public: String,
        @Query("search") search: String? = null,
    ): Response<MutableList<FavoriteItem>>

    /**
     * POST lets a request body go out with the comparison, while the filters map, which the caller
     * must supply, expands into query pairs.
     */
    @POST("{public}/v1/comparative-view/compare-product")
    suspend fun getComparativeViewProducts(
        @Path("public") public: String,
        @QueryMap filters: Map<String, String>,
        @Body body: RequestBody,
    ): Response<List<SearchComparativeViewProduct>>

    @POST("{public}/v1/comparative-view/compare-pharmacy")
    suspend fun getComparativeViewStores(
        @Path("public") public: String,
        @QueryMap filters: Map<String, String>,
        @Body body: RequestBody,
    ): Response<List<SearchComparativeViewStore>>

    @GET("/v1/favorites/item/detail")
    suspend fun getFavoriteItems(): Response<ComparativeView>
}
