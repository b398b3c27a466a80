/*
 * Implements ComparativeViewRepository by forwarding each call to ComparativeViewService inside
 * the inherited http block, and returns that block's result as the method's value. Methods that
 * take isPublic turn it into a route string through resolvePublicRoutes before calling the
 * service. Methods that send products or a new title first wrap them in a JSON body with
 * createJsonRequestBody. The class keeps no state besides the injected service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.ComparativeViewService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.ComparativeView
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewProduct
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewStore

/**
 * apiVerifier is only handed to the Repository base class, so the service is the one dependency
 * this class keeps.
 */
class ComparativeViewRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val comparativeViewService: ComparativeViewService
) : Repository(apiVerifier),
    ComparativeViewRepository {

    override suspend fun getListComparativeView(): List<ComparativeView> = http {
        comparativeViewService.getListComparativeView()
    }

    override suspend fun createListComparativeView(isPublic: Boolean): ComparativeView = http {
        comparativeViewService.createListComparativeView(resolvePublicRoutes(isPublic))
    }

    override suspend fun getListFavoriteItems(): ComparativeView = http {
        comparativeViewService.getFavoriteItems()
    }

    /**
     * Passes the id to the service's deleteListComparativeView call and returns the list of views
     * that call answers with.
     */
    override suspend fun deleteListFavoriteItems(comparativeViewId: String): List<ComparativeView> = http {
        comparativeViewService.deleteListComparativeView(comparativeViewId)
    }

    /**
     * The new name goes in the body under the key title, while listId is passed separately as the
     * id argument.
     */
    override suspend fun editListName(listId: String, name: String): ComparativeView = http {
        comparativeViewService.editListComparativeView(
            id = listId,
            body = createJsonRequestBody(
                "title" to name
            )
        )
    }

    override suspend fun getListByStoresComparativeView(
        products: List<Long>,
        filters: Map<String, String>,
        isPublic: Boolean,
    ): List<SearchComparativeViewStore> = http {
        // Products go in the JSON body under the key products, while filters go as their own map
        // argument.
        comparativeViewService.getComparativeViewStores(
            public = resolvePublicRoutes(isPublic),
            filters = filters, body = createJsonRequestBody(
                "products" to products
            )
        )
    }


    override suspend fun getListByProductsComparativeView(
        products: List<Long>,
        filters: Map<String, String>,
        isPublic: Boolean,
    ): List<SearchComparativeViewProduct> = http {
        comparativeViewService.getComparativeViewProducts(
            public = resolvePublicRoutes(isPublic),
            filters = filters,
            body = createJsonRequestBody(
                "products" to products
            )
        )
    }

    override suspend fun getAutoCompleteComparativeView(
        search: String,
        isPublic: Boolean
    ): List<FavoriteItem> = http {
        comparativeViewService.getAutoCompleteComparativeView(
            resolvePublicRoutes(isPublic),
            search
        )
    }

    /**
     * Takes products as an Array, unlike the List used by the two search calls, and sends them
     * under products for the list with the given id.
     */
    override suspend fun addItemComparativeView(
        id: String,
        products: Array<Long>,
        isPublic: Boolean
    ): ComparativeView = http {
        comparativeViewService.addItemComparativeView(
            resolvePublicRoutes(isPublic),
            id,
            body = createJsonRequestBody(
                "products" to products
            )
        )
    }

    override suspend fun deleteItemsComparativeView(
        id: String,
        products: Array<Long>,
        isPublic: Boolean
    ): ComparativeView = http {
        comparativeViewService.deleteItemsComparativeView(
            resolvePublicRoutes(isPublic),
            id,
            body = createJsonRequestBody(
                "products" to products
            )
        )
    }

    override suspend fun getListDetailComparativeView(
        id: String,
        isPublic: Boolean
    ): ComparativeView = http {
        comparativeViewService.getListDetailComparativeView(
            resolvePublicRoutes(isPublic),
            id
        )
    }

    /**
     * The block body discards whatever http returns, so this method gives Unit.
     */
    override suspend fun migrateComparativeView() {
        http {
            comparativeViewService.migrateComparativeView()
        }
    }

    /**
     * true maps to the route string public, and false maps to an empty string, which every call
     * passes on when isPublic is false.
     */
    private fun resolvePublicRoutes(isPublic: Boolean): String = when (isPublic) {
        true -> "public"
        else -> ""
    }
}
