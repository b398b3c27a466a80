/*
 * Checks the pharmacy screen hosted by PharmacyMainActivity against the shared catalog server. One
 * test opens a known pharmacy and checks its details, payment icons and map; the other opens an id
 * the server does not know and checks the error screen. The server is started once per class.
 * Before each test Picasso's provider is installed and the database and Retrofit are initialized;
 * after it, activities are ended and the database is closed.
 */
package com.ixvavio.farmaciasapp.pharmacy

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.ixvavio.farmaciasapp.AppTestSupport
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.view.UnknownErrorFragment
import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.pharmacy.view.PharmacyMainActivity
import com.ixvavio.farmaciasapp.search.CatalogTestSupport
import com.ixvavio.farmaciasapp.search.CatalogTestSupport.settle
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PharmacyPageTest {
    companion object {
        /**
         * Reading the property starts the lazy server and sets its address before any test builds
         * its Application.
         */
        @BeforeClass @JvmStatic fun startServer() { CatalogTestSupport.server }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DatabaseInitializer.init(app)
        RetrofitInitializer.init(app)
        // Installs Picasso's content provider, which Robolectric does not set up from the
        // manifest.
        CatalogTestSupport.pictures()
    }

    @After
    fun tearDown() {
        AppTestSupport.endActivities()
        DatabaseInitializer.close()
    }

    @Test
    fun openPharmacyShowsItsPageAndTheMapButtonOpensTheMapAtTheWarehouse() {
        val activity = Robolectric.buildActivity(PharmacyMainActivity::class.java, Actions.openPharmacy(app, 1, 11)).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The name label only fills in after the server responds, so the other labels are read
        // once it holds the expected text.
        settle { text(R.id.labelPharmacyCompanyName) == "Farmácia Paulista Ltda." }

        assertEquals("CNPJ: 12.345.678/0001-95", text(R.id.labelPharmacyCnpj))
        assertTrue(text(R.id.labelPharmaceuticalName).contains("Ana Souza"))
        assertEquals("Rua Augusta, 1500, Consolação, São Paulo - São Paulo", text(R.id.labelPharmacyAddress))
        // credit card, Pix (no icon), money and debit card: three icons
        assertEquals(3, activity.findViewById<ViewGroup>(R.id.containerCardIcons).childCount)

        activity.findViewById<View>(R.id.buttonSeePharmacyOnMap).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_container) as NavHostFragment
        settle { host.navController.currentDestination?.id == R.id.pharmacyMapFragment2 }
        var target: LatLng? = null
        // getMapAsync is called again on each looper pass until the map fragment exists and its
        // callback has reported the camera target.
        settle {
            val map = host.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.findFragmentById(R.id.map)
            (map as? SupportMapFragment)?.getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) { target = googleMap.cameraPosition.target }
            })
            target != null
        }
        // the map gets the warehouse's coordinates as Float arguments
        assertEquals(-23.558, target!!.latitude, 1e-4)
        assertEquals(-46.66, target!!.longitude, 1e-4)
    }

    @Test
    fun aPharmacyTheServerDoesNotKnowShowsTheErrorScreenWhoseRetryOpensHome() {
        // The server does not know pharmacy id 999, so the navigation host is replaced by
        // UnknownErrorFragment.
        val activity = Robolectric.buildActivity(PharmacyMainActivity::class.java, Actions.openPharmacy(app, 999, 11)).setup().get()
        settle { activity.supportFragmentManager.findFragmentById(R.id.nav_container) is UnknownErrorFragment }

        activity.findViewById<View>(R.id.buttonUnknownErrorReload).performClick()
        settle { activity.supportFragmentManager.findFragmentById(R.id.nav_container) is NavHostFragment }
        // Reloading puts a NavHostFragment back and starts HomeMainActivity as the next activity.
        assertEquals("com.ixvavio.farmaciasapp.home.view.HomeMainActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }
}
