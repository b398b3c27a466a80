package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Favorites
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.OfferProduct
import com.ixvavio.farmaciasapp.io.model.PageApi
import com.ixvavio.farmaciasapp.io.model.PharmaciesApi
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import com.ixvavio.farmaciasapp.io.model.SearchProductAPIOrderBy
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.SuggestOption

/**
 * Every member suspends, so callers need a coroutine. Default arguments declared here (pharmacyId,
 * queries, term, order) are inherited by implementing overrides, which Kotlin forbids from
 * restating them.
 */
interface SearchRepository {

    /**
     * Factory reached as SearchRepository.create(), so callers get a wired repository without
     * building its dependencies themselves.
     */
    companion object {
        /**
         * Constructs a new SearchRepositoryImpl on every call. The DAOs come from
         * DatabaseInitializer, the autocomplete service from RetrofitInitializer, and the
         * analytics and user repositories from their own create(). Arguments are positional, so
         * their order must follow the constructor's parameter order. The return type is the
         * concrete class rather than this interface, so callers can also reach members the
         * interface does not declare.
         */
        fun create(): SearchRepositoryImpl = SearchRepositoryImpl(RemoteApiVerifier, DatabaseInitializer.userDao(), RetrofitInitializer.autoCompleteService(), DatabaseInitializer.favoriteProductsDao(), DatabaseInitializer.favoriteStoresDao(), AnalyticsRepository.create(), UserRepository.create(), DatabaseInitializer.searchTermDao())
    }

    /** Add a search term.
     * @param [suggestOption] autocomplete suggestion option from network
     * @return [SearchTerm]
     */
    suspend fun addSearchTerm(suggestOption: SuggestOption): SearchTerm?

    /** Delete a search term.
     * @param [searchTerm] search term to delete
     */
    suspend fun deleteSearchTerm(searchTerm: SearchTerm)

    /** Get last searched terms.
     */
    suspend fun getSearchTerms(): List<SearchTerm>?

    /** Get suggestion options.
     * @param [search] term to search auto complete strings
     * @param [pharmacyId] id of the store to filter by
     * @return [List] of [SuggestOption]
     */
    suspend fun getSuggestOptions(search: String?, pharmacyId: Long? = null): List<SuggestOption>?

    /** Get store favorite status
     * @param [storeId] store ID
     */
    suspend fun isStoreFavorite(storeId: Long): Boolean

    /** Change favorite store status.
     * @param [favorite] favorite status
     * @param [storeId] store ID
     * @param [multiStore] multi-store value of the store
     */
    suspend fun changeStoreFavorite(favorite: Boolean, storeId: Long, multiStore: String?)

    /** Change favorite product status.
     * @param [favorite] favorite status
     * @param [productId] product ID
     */
    suspend fun changeProductFavorite(favorite: Boolean, productId: Long)

    /** Get favorites.
     */
    suspend fun getFavorites()

    /** Get list cards from server.
     */
    suspend fun getHome(): List<LandingPageComponent>?

    /** Get favorites from the local database
     * @return [Favorites] object
     */
    suspend fun getDatabaseFavorites(): Favorites?

    /** Get a store.
     * @param [id] store ID
     * @return [Store]
     */
    suspend fun getStore(id: Long): Store?

    /** Get stores resultant from query.
     * @param [filters] comparison object
     * @param [queries] paginator object, query parameters
     * @param [term] optional search parameter
     * @return paginated [PharmaciesApi]
     */
    suspend fun getStores(filters: Map<String, String>?, queries: Map<String, String>? = mapOf(), term: String? = null): PharmaciesApi?

    /** Get search SearchProductAPI.
     * @param [storeId] store to search products
     */
    suspend fun getSearchOffers(term: String?, groups: Map<String, String>?, relatedIds: Pair<Long, Long>?, offset: Int, storeId: Long?, filters: Map<String, String>?): SearchOffersApi?

    /** Get related offers for a product and an store.
     * @param [productId] the identifier of a product
     * @param [pharmacyId] the identifier of the store
     * @param [order] (optional) sort parameter
     */
    suspend fun getRelatedOffers(productId: Long, pharmacyId: Long, order: SearchProductAPIOrderBy? = null): SearchOffersApi?

    /** Get the info page with [slug], for a store with [pharmacyId]
     * @param slug the identifier of the page
     * @param [pharmacyId] the identifier of the store
     */
    suspend fun getPageBySlug(slug: String, pharmacyId: Long? = null): PageApi?

    /** Get the detail of a product with its offers (product screen).
     * @param [type] kind of product, a path segment ("product" or "catalog_product")
     * @param [searchResourceId] (optional) the search the product was opened from
     * @param [pharmacyId] (optional) the store whose offer comes first
     */
    suspend fun getProductDetail(type: String, productId: Long, searchResourceId: String?, pharmacyId: Long?): OfferProduct?

    /** Get the products related to a product of [type] ("product" or "catalog_product"), for a store.
     * @return one [SearchOffer] whose data holds the related products
     */
    suspend fun getRelatedOffers(productId: Long, type: String, pharmacyId: Long?): SearchOffer?
}
