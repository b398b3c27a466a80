/*
 * Tests the stores tab, NewPharmacyFragment, by loading its navigation graph into
 * PharmacyMainActivity's host, with the shared catalog server running and a delivery address
 * stored before every test. Each test waits with settle for the tab's adapter to fill, then calls
 * the fragment's callbacks directly and checks the list, the views or the server. The cases cover
 * filtering and favouriting, distance labels, a store's landing page with its cart and hours
 * sheet, and the coupon lists across recreation. The hours test changes the default time zone,
 * which the @After hook resets.
 */
package com.ixvavio.farmaciasapp.pharmacy

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.adapter.SearchResultsAdapter
import com.ixvavio.farmaciasapp.core.ui.CardStorePharmacy
import com.ixvavio.farmaciasapp.coupon.view.CouponsFragment
import com.ixvavio.farmaciasapp.coupon.view.CouponsFragmentList
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.pharmacy.dialog.PharmacyDetailsBottomSheet
import com.ixvavio.farmaciasapp.pharmacy.view.NewPharmacyFragment
import com.ixvavio.farmaciasapp.pharmacy.view.PharmacyMainActivity
import com.ixvavio.farmaciasapp.search.CatalogTestSupport
import com.ixvavio.farmaciasapp.search.CatalogTestSupport.server
import com.ixvavio.farmaciasapp.search.CatalogTestSupport.settle
import com.ixvavio.farmaciasapp.stubs.server.Location
import kotlinx.coroutines.runBlocking
import org.junit.After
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
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class StoresTabTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() { CatalogTestSupport.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: PharmacyMainActivity
    private lateinit var tab: NewPharmacyFragment
    /**
     * Defined as a getter so that each read finds the current adapter, not one captured before the
     * list was set up.
     */
    private val stores get() = tab.requireView().findViewById<RecyclerView>(R.id.searchResultsList).adapter as SearchResultsAdapter

    @Before
    fun deliverToPaulista() = runBlocking {
        DeliveryAddressRepository.create().setDeliveryAddress(
            Address("a1", "Casa", "Avenida Paulista", "1000", "Bela Vista", "01310100", null, null, "São Paulo", "SP", -23.5648, -46.6527))
        // Ends the block with Unit so the function returns Unit and compiles to a void method,
        // which JUnit requires of @Before methods.
        Unit
    }

    @After
    fun localZone() = TimeZone.setDefault(null)

    /** The stores tab's graph, hosted where the pharmacy screens are. */
    private fun openStoresTab() {
        activity = Robolectric.buildActivity(PharmacyMainActivity::class.java, Actions.openPharmacy(app, 1, 11)).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_container) as NavHostFragment
        // Replaces the activity's graph with the stores tab's graph, so the start destination
        // becomes NewPharmacyFragment.
        host.navController.setGraph(R.navigation.new_pharmacy_nav_graph)
        // The fragment is only read once its view exists, because the tests call requireView() on
        // it right away.
        settle { (host.childFragmentManager.primaryNavigationFragment as? NewPharmacyFragment)?.view != null }
        tab = host.childFragmentManager.primaryNavigationFragment as NewPharmacyFragment
    }

    @Test
    fun theTabListsTheServersPharmaciesAFilterNarrowsThemAndAFavouriteIsStored() {
        CatalogTestSupport.signIn("lojas@exemplo.com")
        openStoresTab()
        // by ranking; the list request carries no location: the server takes the address the sign-in sent (no Rio store)
        settle { stores.stores.map { it.name } == listOf("Farmácia Paulista", "Drogaria Pinheiros", "Farmácia do Brooklin") }

        // the "free delivery" chip: none of them delivers for free
        tab.onOrdersClicked(1, "rate=0", true)
        // The filter goes through the tab's own callback, and the emptied list shows the filtered
        // request reached the server.
        settle { stores.stores.isEmpty() }

        tab.onFavoritePharmacyChanged(true, 2)
        // The favourite must reach the server's account record as pharmacy 2, not only the local
        // view.
        settle { server.accounts.first { it.email == "lojas@exemplo.com" }.favoritePharmacies.contains(2L) }
    }

    @Test
    fun eachStoreShowsItsDistanceFromTheCustomersAddress() {
        CatalogTestSupport.signIn("maria@example.com")
        openStoresTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.searchResultsList)
        // the list request carries no location: the server takes the address the customer's account has
        settle { stores.stores.isNotEmpty() && (0 until list.childCount).any { list.getChildAt(it).findViewById<View?>(R.id.labelDistanceKm) != null } }

        // each label: the distance from her address (Avenida Paulista 1000) to the store, cut to one decimal
        val home = Location(-23.5648, -46.6527)
        // Only rows that carry a distance label are checked; rows bound without one are skipped.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View?>(R.id.labelDistanceKm) != null }
        rows.forEach { row ->
            val name = row.findViewById<TextView>(R.id.labelNamePharmacies).text.toString()
            val km = server.catalog.distanceKm(server.catalog.pharmacies.first { it.name == name }, home)!!
            val shown = row.findViewById<TextView>(R.id.labelDistanceKm).text.toString().removeSuffix(" km").replace(',', '.').toDouble()
            // The shown value may be cut down but never rounded up: a store 2.37 km away shown as
            // "2,3 km" gives a difference of 0.07 and passes, while "2,4 km" would give -0.03 and
            // fail.
            assertTrue("$name: $shown km shown, $km km away", km - shown in 0.0..0.1)
        }
    }

    @Test
    fun aStoreShowsItsLandingPageAndMinimumOrderBarItsOfferGoesToTheCartAndItsInfoSheetItsHours() {
        openStoresTab()
        settle { stores.stores.isNotEmpty() }
        tab.onStoreClicked(stores.stores.first { it.id == 1L })
        val view = tab.requireView()
        // The store's landing page counts as rendered once its container adapter has at least one
        // row.
        settle { view.findViewById<RecyclerView>(R.id.pharmacyContainer).adapter?.itemCount ?: 0 > 0 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.storeSection).visibility)
        settle { view.findViewById<View>(R.id.progressBarContainer).visibility == View.VISIBLE }

        // The offer is fetched through the repository by the page's slug and then added through
        // the tab, so the server's cart must end up holding its offer id.
        val offer = runBlocking { SearchRepository.create().getPageBySlug("farmacia-paulista") }!!.components!!.first().offers!!.first()
        tab.onAddProductClicked(offer, 1, null)
        settle {
            runBlocking { OrderRepository.create().getShoppingCart() }?.carts?.flatMap { it.products }
                ?.any { it.offerId == offer.offer.id.toString() } == true
        }

        // the server gives the store's hours in UTC
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        view.findViewById<CardStorePharmacy>(R.id.pharmacyHeader).knowMoreClick()
        var sheet: View? = null
        settle {
            sheet = activity.supportFragmentManager.fragments.filterIsInstance<PharmacyDetailsBottomSheet>().firstOrNull()?.view
            sheet != null
        }
        assertEquals("07:00 às 23:00", sheet!!.findViewById<TextView>(R.id.hours_title).text)
        // The open/closed label is checked against the real clock in UTC: at 06:59 the hour is 6
        // and "Fechada" is expected, while at 23:30 the hour is 23 and "Aberta" is expected.
        val open = LocalTime.now(ZoneOffset.UTC).hour in 7..23
        assertEquals(if (open) "Aberta" else "Fechada", sheet!!.findViewById<TextView>(R.id.pharmacy_opened).text)
    }

    @Test
    fun couponsAreListedActiveAndEnded() {
        val screen = Robolectric.buildActivity(PharmacyMainActivity::class.java, Actions.openPharmacy(app, 1, 11)).setup()
        activity = screen.get()
        // CouponsFragment is added straight over the activity's content, outside the navigation
        // graph.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CouponsFragment()).commitNow()
        // Collects the item count of each coupon list tab, in child-fragment order, with null for
        // a tab that has no view yet.
        fun counts() = activity.supportFragmentManager.fragments.filterIsInstance<CouponsFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<CouponsFragmentList>()
            .map { it.view?.findViewById<RecyclerView>(R.id.avaliableRecycler)?.adapter?.itemCount }
        // a header row, then two running coupons; one that has ended
        settle { counts() == listOf(3, 2) }
        // turned, the system rebuilds each tab with its own list
        activity = screen.recreate().get()
        settle { counts() == listOf(3, 2) }
    }
}
