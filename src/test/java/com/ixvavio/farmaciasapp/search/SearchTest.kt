/*
 * Exercises the search flow in SearchMainActivity against the shared catalog server, with a
 * delivery address stored before each test. Tests open the activity with extras built by
 * Actions.openSearch, then type, navigate or call SearchResultsFragment's callbacks. They wait
 * with settle for the suggestions or results adapters and check what those hold and what the
 * server recorded. Covered are typed suggestions and recent terms, result counts, paging and
 * filters, the store fallback of a direct search, the cart and favourites, the product sheet, and
 * a search limited to one pharmacy.
 */
package com.ixvavio.farmaciasapp.search

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.adapter.SearchResultsAdapter
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.search.CatalogTestSupport.settle
import com.ixvavio.farmaciasapp.search.adapter.SearchSuggestionsAdapter
import com.ixvavio.farmaciasapp.search.view.SearchMainActivity
import com.ixvavio.farmaciasapp.search.view.SearchResultsFragment
import com.ixvavio.farmaciasapp.search.view.SearchSuggestionsFragmentDirections
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class SearchTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() { CatalogTestSupport.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: SearchMainActivity
    /**
     * Defined as getters so that each read sees the current navigation host and primary fragment,
     * which change as the flow navigates.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.nav_container) as NavHostFragment
    private val results get() = host.childFragmentManager.primaryNavigationFragment as SearchResultsFragment

    @Before
    fun deliverToPaulista() = runBlocking {
        val address = Address("a1", "Casa", "Avenida Paulista", "1000", "Bela Vista", "01310100", null, null, "São Paulo", "SP", -23.5648, -46.6527)
        DeliveryAddressRepository.create().setDeliveryAddress(address)
        Unit
    }

    private fun open(search: Intent) {
        // Copies the extras from the Actions intent onto an explicit intent for
        // SearchMainActivity, so the activity starts with them.
        activity = Robolectric.buildActivity(SearchMainActivity::class.java, Intent(app, SearchMainActivity::class.java).putExtras(search)).setup().get()
    }

    private fun offers() = (activity.findViewById<RecyclerView>(R.id.searchResultsList).adapter as SearchResultsAdapter).resultOffers

    private fun RecyclerView.click(position: Int) {
        // Waits until the row at that position has been laid out, since clicking before binding
        // would find no view holder.
        settle { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun typedLettersBringTheServersSuggestionsAndAChosenStoreIsListedThenKeptAsRecent() {
        open(Actions.openSearch(app, successGoBack = true))
        val list = activity.findViewById<RecyclerView>(R.id.suggestionsList)
        val suggestions = list.adapter as SearchSuggestionsAdapter
        // one letter at a time: "d" and "dr" clear the suggestions before "dro" asks for them
        (1.."drog".length).forEach {
            activity.findViewById<EditText>(R.id.editTerm).setText("drog".take(it))
            // Each letter is followed by 200 ms of looper time, so delayed work from one keystroke
            // can come due before the next.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        // Two more seconds let the last delayed suggestion request run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        settle { suggestions.suggestOptions?.map { it.term } == listOf("Drogaria Pinheiros", "Drogaria Copacabana") }

        // Picks the second suggestion, which must then be the only store listed on the results
        // screen.
        list.click(1)
        settle { host.navController.currentDestination?.id == R.id.searchResultsFragment }
        val stores = activity.findViewById<RecyclerView>(R.id.searchResultsList).adapter as SearchResultsAdapter
        settle { stores.stores.map { it.name } == listOf("Drogaria Pinheiros") }

        activity.onBackPressedDispatcher.onBackPressed()
        // Going back shows the chosen store as the first recent search term.
        settle { suggestions.searchTerms?.firstOrNull()?.term == "Drogaria Pinheiros" }
    }

    @Test
    fun resultsComeWithTheirCountTheNextPageAndAFilterChangesThem() {
        open(Actions.openSearch(app, resourceId = "order=lowestPrice"))
        // The first page holds 15 of the 18 results the label reports, sorted so that the lowest
        // price, 6.9, comes first.
        settle { offers().size == 15 }
        assertEquals(6.9, offers().first().offers.offer.price, 0.0)
        assertEquals("18 resultados encontrados", activity.findViewById<TextView>(R.id.labelNumberSearchResults).text)

        // Asking for more from offset 15 brings the remaining 3, for 18 in all.
        results.onLoadMore(15)
        settle { offers().size == 18 }

        // the "free delivery" chip: no pharmacy delivers for free
        results.onOrdersClicked(1, "rate=0", true)
        settle { offers().isEmpty() }
        assertEquals("Nenhum resultado encontrado", activity.findViewById<TextView>(R.id.labelNumberSearchResults).text)
    }

    @Test
    fun aDirectSearchWithoutOffersFallsBackToTheStores() {
        // the results' direct-search argument (no caller of the first commit sets it)
        open(Actions.openSearch(app, successGoBack = true))
        // Navigates straight to the results with isFromDirectSearch set to true; since the term
        // has no offers, the one matching store is listed instead.
        host.navController.navigate(SearchSuggestionsFragmentDirections
            .actionSearchSuggestionsFragmentToSearchResultsFragment(term = "pinheiros", isFromDirectSearch = true))
        settle { (activity.findViewById<RecyclerView>(R.id.searchResultsList).adapter as SearchResultsAdapter).stores.map { it.name } == listOf("Drogaria Pinheiros") }
    }

    @Test
    fun anOfferAddedFromTheResultsGoesToTheServersCartAndFavouritesAreStored() {
        CatalogTestSupport.signIn("busca@exemplo.com")
        open(Actions.openSearch(app, searchTerm = "dipirona"))
        settle { offers().size == 3 }
        val cheapest = offers().first().offers

        // Adds the first offer, which must become the only product in the server's cart, with the
        // quantity-changed broadcast announcing it.
        results.onAddProductClicked(cheapest, cheapest.pharmacy.id)
        settle { shadowOf(app).broadcastIntents.any { it.action == "action.cart.quantity.changed" } }
        val cart = runBlocking { OrderRepository.create().getShoppingCart() }!!
        assertEquals(listOf(cheapest.offer.id), cart.carts.flatMap { it.products }.map { it.offerId.toLong() })

        results.onFavoriteProductChanged(true, cheapest.product.id)
        results.onFavoritePharmacyChanged(true, cheapest.pharmacy.id)
        settle {
            // Favourites are read back from the server, so both the product id and the pharmacy id
            // must have been stored there.
            val favorites = runBlocking { RetrofitInitializer.autoCompleteService().getFavorites().body() }
            favorites?.items?.contains(cheapest.product.id) == true && favorites.pharmacies?.contains(cheapest.pharmacy.id) == true
        }
    }

    @Test
    fun aResultOpensTheProductSheetOfItsPharmacy() {
        open(Actions.openSearch(app, searchTerm = "paracetamol"))
        settle { offers().isNotEmpty() }
        val offer = offers().first().offers
        results.onProductClicked(offer, null)
        settle {
            val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ProductDetailDialog>().firstOrNull()?.view
            // The sheet is matched by its price label, formatted with toCurrency, so it must be
            // showing the tapped offer.
            sheet?.findViewById<TextView>(R.id.labelProductPrice)?.text == offer.offer.price.toCurrency()
        }
    }

    @Test
    fun aTermSubmittedRightAfterTypingSearchesInsideOnePharmacyOnly() {
        open(Actions.openSearch(app, firstStore = "2"))
        activity.findViewById<EditText>(R.id.editTerm).setText("comprimidos")
        // Calls the field's search listener right after setText, as a submit would, before the
        // delayed suggestion fetch from typing has run.
        activity.findViewById<EditText>(R.id.editTerm).searchListener!!("comprimidos")
        settle { host.navController.currentDestination?.id == R.id.searchResultsFragment && offers().isNotEmpty() }
        // the typing's delayed suggestion fetch comes due after the suggestions screen has gone
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))

        // With firstStore set to "2", every offer must come from pharmacy 2, and the store card is
        // shown.
        assertTrue(offers().all { it.offers.pharmacy.id == 2L })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardShop).visibility)
    }
}
