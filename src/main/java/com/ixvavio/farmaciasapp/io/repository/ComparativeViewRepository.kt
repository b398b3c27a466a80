/*
 * Declares the remote calls for comparative lists. They create, read, rename, delete and migrate
 * lists, add or remove products, autocomplete searches, and compare chosen products either product
 * by product or store by store. Most calls take an isFavorite flag alongside the list id, search
 * text or products. The companion's create pairs the implementation with the remote API verifier
 * and the Retrofit comparative view service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.ComparativeView
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewProduct
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewStore

interface ComparativeViewRepository {
    suspend fun getAutoCompleteComparativeView(
        search: String,
        isFavorite: Boolean
    ): List<FavoriteItem>

    suspend fun getListDetailComparativeView(
        id: String,
        isFavorite: Boolean
    ):ComparativeView

    suspend fun createListComparativeView(isFavorite: Boolean):ComparativeView

    /**
     * Returns a list of views, while the item edits below each return a single ComparativeView.
     */
    suspend fun deleteListFavoriteItems(comparativeViewId: String):List<ComparativeView>

    /**
     * Products are passed as an Array<Long> here and in deleteItemsComparativeView, while the two
     * comparison calls take a List<Long>.
     */
    suspend fun addItemComparativeView(
        id: String,
        products: Array<Long>,
        isFavorite: Boolean
    ):ComparativeView

    suspend fun deleteItemsComparativeView(
        id: String,
        products: Array<Long>,
        isFavorite: Boolean
    ):ComparativeView

    suspend fun editListName(listId:String,name:String):ComparativeView

    suspend fun migrateComparativeView()

    /**
     * Takes the same inputs as getListByStoresComparativeView, but the results come back as
     * product rows instead of store rows. The filters map is passed along with the products.
     */
    suspend fun getListByProductsComparativeView(
        products: List<Long>,
        filters: Map<String, String>,
        isFavorite: Boolean
    ):List<SearchComparativeViewProduct>

    suspend fun getListByStoresComparativeView(
        products: List<Long>,
        filters: Map<String, String>,
        isFavorite: Boolean
    ):List<SearchComparativeViewStore>

    suspend fun getListComparativeView():List<ComparativeView>

    suspend fun getListFavoriteItems():ComparativeView

    companion object {
        fun create() = ComparativeViewRepositoryImpl(
            RemoteApiVerifier,
            RetrofitInitializer.comparativeViewService()
        )
    }
}
