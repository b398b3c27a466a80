/*
 * Robolectric tests of the local database behind DatabaseInitializer, run against a plain
 * Application. Each test opens the database in setUp and closes it in tearDown. Between them it
 * uses DeliveryAddressRepository or the DAOs directly, to check that the single delivery address
 * is replaced, that product and store favourites are stored apart, and that search terms come back
 * in order.
 */
package com.ixvavio.farmaciasapp.io

import android.app.Application
import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.FavoriteProducts
import com.ixvavio.farmaciasapp.io.model.FavoriteStores
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseInitializerTest {

    @Before
    fun setUp() = DatabaseInitializer.init(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = DatabaseInitializer.close()

    @Test
    fun deliveryAddressIsOneRowThatASetReplaces() = runBlocking {
        val repository = DeliveryAddressRepository.create()
        repository.setDeliveryAddress(Address("", street = "Rua das Flores"))

        // A second set replaces the first, and the call returns the address now stored.
        assertEquals("Rua Augusta", repository.setDeliveryAddress(Address("7", street = "Rua Augusta"))?.street)
        // Only the second address remains, so its id comes back.
        assertEquals("7", repository.getDeliveryAddress()?.id)
        repository.deleteDeliveryAddress()
        assertNull(repository.getDeliveryAddress())
    }

    @Test
    fun productAndStoreFavoritesAreKeptApart() = runBlocking {
        DatabaseInitializer.favoriteProductsDao().insertFavoriteProduct(FavoriteProducts(1))
        DatabaseInitializer.favoriteStoresDao().insertFavoriteStore(FavoriteStores(2))
        // Clearing stores must leave the product favourite in place.
        DatabaseInitializer.favoriteStoresDao().deleteAll()

        assertEquals(listOf(FavoriteProducts(1)), DatabaseInitializer.favoriteProductsDao().getFavoriteProducts())
        assertEquals(emptyList<FavoriteStores>(), DatabaseInitializer.favoriteStoresDao().getFavoriteStores())
    }

    @Test
    fun searchTermsComeNewestFirst() = runBlocking {
        val dao = DatabaseInitializer.searchTermDao()
        // The createdAt values 1 and 2 decide the order: the term with the higher value comes
        // first.
        dao.insertSearchTerm(SearchTerm("dipirona", "term", "", createdAt = 1))
        dao.insertSearchTerm(SearchTerm("protetor", "term", "", createdAt = 2))

        assertEquals(listOf("protetor", "dipirona"), dao.getSearchTerms().map { it.term })
    }
}
