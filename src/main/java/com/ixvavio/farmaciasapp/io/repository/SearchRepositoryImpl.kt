/*
 * Loads search results, suggestions, stores, pages and product details through the inherited `http
 * { }` wrapper and marks each returned product or store as favorite when its id is in the local
 * favorite tables. Favorite changes go to the server first, and then the local tables are replaced
 * with the id list the server returns. Analytics events are sent along the way. Search terms are
 * kept only in the local database and are filtered by the stored user id. The favorite flags match
 * whatever the DAO tables hold at call time, so they depend on `getFavorites` or a favorite change
 * having filled those tables.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.AutoCompleteService
import com.ixvavio.farmaciasapp.io.api.SearchService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.dao.FavoriteProductsDAO
import com.ixvavio.farmaciasapp.io.dao.FavoriteStoresDAO
import com.ixvavio.farmaciasapp.io.dao.SearchTermDAO
import com.ixvavio.farmaciasapp.io.dao.UserDAO
import com.ixvavio.farmaciasapp.io.model.FavoriteProducts
import com.ixvavio.farmaciasapp.io.model.FavoriteStores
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
 * `searchService` defaults to the instance from `RetrofitInitializer`, so callers only pass it to
 * swap the implementation; every other dependency must be supplied.
 */
class SearchRepositoryImpl(apiVerifier: ApiVerifier,
                           private val userDAO: UserDAO,
                           val autoCompleteService: AutoCompleteService,
                           private val productFavoriteProductsDAO: FavoriteProductsDAO,
                           private val favoriteStoresDAO: FavoriteStoresDAO,
                           private val analyticsRepository: AnalyticsRepository,
                           private val userRepository: UserRepository,
                           private val searchTermDAO: SearchTermDAO,
                           private val searchService: SearchService = RetrofitInitializer.searchService()) : Repository(apiVerifier), SearchRepository {

    /**
     * A null `order` sends a null order name, leaving the sort to the service.
     */
    override suspend fun getRelatedOffers(productId: Long, pharmacyId: Long, order: SearchProductAPIOrderBy?): SearchOffersApi? {
        return http {
            autoCompleteService.getRelatedCatalogProduct(productId, pharmacyId, order = order?.orderName)
        }
    }

    override suspend fun getSearchOffers(term: String?, groups: Map<String, String>?, relatedIds: Pair<Long, Long>?, offset: Int, storeId: Long?, filters: Map<String, String>?): SearchOffersApi? {
        // The user id is only used by the term search below; the related call ignores it.
        val userId = userRepository.getCurrentUser()?.id
        // Related offers first; falls back to the term search when there are none
        val offersApi = relatedIds?.let {
            // The term search also runs when this related call's `http` result is null, not only
            // when `relatedIds` is null; if both give null, the method returns null.
            http {
                RelatedCatalogProductCall(
                    this,
                    it,
                    offset
                )()
            }
        } ?: run {
            http { SearchOfferCall(this@SearchRepositoryImpl, term, offset, storeId, groups, filters, userId)() }
        } ?: return null

        val favoriteProducts = productFavoriteProductsDAO.getFavoriteProducts()
        // Example: if the local favorites are ids {5, 9}, an offer whose product id is 9 gets
        // `favorite = true` and one with id 7 gets false; each offer scans the whole favorite
        // list.
        offersApi.offers.forEach {
            it.product.favorite = favoriteProducts.any { favorite -> favorite.id == it.product.id }
        }

        return offersApi
    }

    override suspend fun getSuggestOptions(search: String?, pharmacyId: Long?): List<SuggestOption>? {
        return http {
            autoCompleteService.getSuggestOptions(search, pharmacyId)
        }
    }

    override suspend fun addSearchTerm(suggestOption: SuggestOption): SearchTerm {
        // With no stored user, the term is saved with the empty fallback id instead of failing.
        val userId = userDAO.getUser()?.id ?: ""
        val searchTerm = SearchTerm(suggestOption.term, suggestOption.type, userId)
        searchTermDAO.insertSearchTerm(searchTerm)
        return searchTerm
    }

    override suspend fun deleteSearchTerm(searchTerm: SearchTerm) {
        searchTermDAO.deleteSearchTerm(searchTerm)
    }

    override suspend fun getSearchTerms(): List<SearchTerm> {
        val userId = userDAO.getUser()?.id ?: ""
        var searchTerms = searchTermDAO.getSearchTerms()
        // Without a user, every stored term is returned unfiltered, including terms saved under
        // other ids.
        if (userId != ""){
            searchTerms = searchTerms.filter { it.userId == userId }
        }
        return searchTerms
    }

    override suspend fun getHome(): List<LandingPageComponent>? {
        // A failed request gives null rather than an empty list.
        return http {
            autoCompleteService.getHome()
        }?.components
    }

    override suspend fun getStores(filters: Map<String, String>?, queries: Map<String, String>?, term: String?): PharmaciesApi? {
        // Null filter or query maps are sent as empty maps.
        val storesApi = http { autoCompleteService.getStores(term, queries.orEmpty(), filters.orEmpty()) }
        val favoriteStores = favoriteStoresDAO.getFavoriteStores()

        // Update favorite field
        storesApi?.pharmacies?.forEach { store ->
            store.favorite = favoriteStores.any { it.id == store.id }
        }

        // Sort stores
        storesApi?.pharmacies?.sortedByDescending { it.favorite }?.let { storesApi.pharmacies = it }

        // Favorites come first because `true` sorts above `false` in descending order; the sort is
        // stable, so the server order is kept within each group.
        return storesApi
    }

    override suspend fun getPageBySlug(slug: String, pharmacyId: Long?): PageApi? {
        // Each favorite table is read only when the page has that part, so a page with neither
        // does no database work.
        val pageApi = http { autoCompleteService.getPageBySlug(slug, pharmacyId) } ?: return null

        // Update favorite field. Product
        pageApi.product?.let { product ->
            val favoriteProducts = productFavoriteProductsDAO.getFavoriteProducts()

            // Update favorite value
            product.favorite = favoriteProducts.any { it.id == product.id }
        }

        // The pharmacy is checked on its own, so a page may carry both a product and a pharmacy
        // flag.
        pageApi.pharmacy?.let { pharmacy ->
            val favoriteStores = favoriteStoresDAO.getFavoriteStores()

            // Update favorite value
            pharmacy.favorite = favoriteStores.any { it.id == pharmacy.id }
        }

        return pageApi
    }

    override suspend fun changeStoreFavorite(favorite: Boolean, storeId: Long, multiStore: String?) {
        // Set event name
        val eventName = if (favorite) {
            // The event is logged before the server call, so it is sent even if the favorite
            // change later fails.
            AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.SAVE_STORE.key
        } else {
            AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.UNSAVE_STORE.key
        }

        // Get current user and notify sending event.
        val userId = userRepository.getCurrentUser()?.id ?: ""

        // A missing multistore value is sent as an empty string.
        analyticsRepository.navigationalPayload(eventName, storeId, multiStore.orEmpty(), userId)

        // The body carries only the store id; whether it is added or removed depends on `favorite`
        // in `StoreFavoriteCall`.
        val body = createJsonRequestBody("pharmacyId" to storeId)
        val storesApi = http { StoreFavoriteCall(favorite, this, body)() }

        // The server's full list replaces the local table; a null response clears every local
        // favorite store.
        insertFavoriteStores(storesApi?.pharmacies)
    }

    override suspend fun changeProductFavorite(favorite: Boolean, productId: Long) {
        // Create body
        val body = createJsonRequestBody("itemId" to productId)
        // Unlike the store case, the server call runs before analytics here.
        val favorites = http { ProductFavoriteCall(favorite, this, body)() }

        // Set event name
        val eventName = if (favorite) {
            AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.SAVE_PRODUCT.key
        } else {
            AnalyticsRepositoryImpl.FirebaseProductDetailInternalEvents.UNSAVE_PRODUCT.key
        }
        // Send event and update favorites
        analyticsRepository.noPayloadEvent(eventName)
        // The wishlist event is logged for both saving and unsaving.
        analyticsRepository.logAddToWishList(productId)

        // A failed call (null `favorites`) wipes every local favorite product.
        insertFavoriteProduct(favorites?.items)
    }

    /**
     * Refreshes both local tables from the server; a null response empties both.
     */
    override suspend fun getFavorites() {
        val favorites = http {
            autoCompleteService.getFavorites()
        }

        // Insert products and stores
        insertFavoriteProduct(favorites?.items)
        insertFavoriteStores(favorites?.pharmacies)
    }

    /**
     * Reads only the local tables, with no network call, so the result is only as fresh as the
     * last sync.
     */
    override suspend fun getDatabaseFavorites(): Favorites {
        val products = productFavoriteProductsDAO.getFavoriteProducts().map {
            it.id
        }

        val stores = favoriteStoresDAO.getFavoriteStores().map {
            it.id
        }

        return Favorites(products, stores)
    }

    override suspend fun getStore(id: Long): Store? {
        // The store's `favorite` flag is only set after a successful fetch; a failure returns
        // null.
        val store = http { autoCompleteService.getStore(id) } ?: return null

        // Update favorite field
        val favoriteStores = favoriteStoresDAO.getFavoriteStores()

        // Update favorite value
        store.favorite = favoriteStores.any { it.id == id }

        return store
    }

    override suspend fun isStoreFavorite(storeId: Long): Boolean {
        return favoriteStoresDAO.getFavoriteStores().any { it.id == storeId }
    }

    /**
     * Uses `searchService` rather than `autoCompleteService` and returns only the `offerProduct`
     * part.
     */
    override suspend fun getProductDetail(type: String, productId: Long, searchResourceId: String?, pharmacyId: Long?): OfferProduct? =
        http { searchService.getProductDetail(type, productId, searchResourceId, pharmacyId) }?.offerProduct

    /**
     * Only the exact type "catalog_product" uses the catalog endpoint; any other value, including
     * other letter cases, goes to the related-product endpoint.
     */
    override suspend fun getRelatedOffers(productId: Long, type: String, pharmacyId: Long?): SearchOffer? = http {
        if (type == "catalog_product") searchService.getRelatedCatalogProduct(productId, pharmacyId)
        else searchService.getRelatedProduct(productId, pharmacyId)
    }?.offers

    //region private methods

    // Insert stores from response list
    private suspend fun insertFavoriteStores(favoriteStores: List<Long>?) {
        // Clean before insert
        favoriteStoresDAO.deleteAll()

        // Runs after `deleteAll`, so the table holds exactly the ids of this response.
        favoriteStores?.forEach { id ->
            favoriteStoresDAO.insertFavoriteStore(FavoriteStores(id))
        }
    }

    // Insert products from response list.
    private suspend fun insertFavoriteProduct(favoriteProducts: List<Long>?) {
        // Clean before insert
        productFavoriteProductsDAO.deleteAll()

        // As with stores, the table is emptied first, so a null or empty list leaves no favorite
        // products.
        favoriteProducts?.forEach {id ->
            productFavoriteProductsDAO.insertFavoriteProduct(FavoriteProducts(id))
        }
    }

    //endregion
}
