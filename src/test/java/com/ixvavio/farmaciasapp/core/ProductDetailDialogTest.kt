/*
 * Robolectric tests of the product sheet opened from ProductDetailDialog.newInstance. They check
 * what it shows for a product page served by the shared catalog server, and what its buttons do on
 * that server. open builds a new activity and waits through settle until the server's product name
 * is on screen. Only after that does it keep the dialog's view, which text and the assertions
 * read. cartQuantities reads the cart back from the server through OrderRepository, so purchases
 * are checked by their effect there, not by the UI alone.
 */
package com.ixvavio.farmaciasapp.core

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.ui.QuantitySelector
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.view.NoInternetActivity
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.search.CatalogTestSupport
import com.ixvavio.farmaciasapp.search.CatalogTestSupport.settle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J1: the product sheet shows the page the server returns and puts the product in the server's cart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class ProductDetailDialogTest {
    companion object {
        /**
         * Reading CatalogTestSupport.server is the whole body; it touches the shared server before
         * the first test opens a sheet.
         */
        @BeforeClass @JvmStatic fun startServer() { CatalogTestSupport.server }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: NoInternetActivity
    private lateinit var sheet: View

    /**
     * pharmacyId defaults to null, so the favourite and prohibited cases open a page without a
     * chosen pharmacy.
     */
    private fun open(page: String, pharmacyId: Long? = null) {
        activity = Robolectric.buildActivity(NoInternetActivity::class.java).setup().get()
        val dialog = ProductDetailDialog.newInstance(page, pharmacyId)
        dialog.show(activity.supportFragmentManager, "PRODUCT")
        // The sheet loads asynchronously. Taking requireView before the name is filled in would
        // make the text assertions read empty labels.
        settle { dialog.view?.findViewById<TextView>(R.id.labelProductName)?.text?.isNotEmpty() == true }
        sheet = dialog.requireView()
    }

    private fun text(id: Int) = sheet.findViewById<TextView>(id).text.toString()

    /**
     * Flattens the products of every cart into a map from offerId to quantity. The result is null
     * when the server returns no cart, so get then gives null and the equality fails.
     */
    private fun cartQuantities() = runBlocking { OrderRepository.create().getShoppingCart() }
        ?.carts?.flatMap { it.products }?.associate { it.offerId to it.quantity }

    @Test
    fun theServersProductIsShownAndBuyNowPutsItInTheCartAndOpensTheCartTab() {
        open("dipirona-500mg-10-comprimidos", 1)
        assertEquals("Dipirona Monoidratada 500mg 10 comprimidos", text(R.id.labelProductName))
        // Expected prices go through the same toCurrency call, so the comparison does not depend
        // on the test machine's locale format.
        assertEquals(8.9.toCurrency(), text(R.id.labelProductPrice))
        assertEquals(10.5.toCurrency(), text(R.id.labelProductOriginalPrice))
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.labelDiscountPercent).visibility)
        assertEquals("Farmácia Paulista", text(R.id.labelPharmacyName))

        sheet.findViewById<View>(R.id.buttonBuyNow).performClick()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the next
        // line still returns it.
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        val home = shadowOf(activity).nextStartedActivity
        assertEquals("open_user_shopping_cart", (home.getSerializableExtra("SMART_ACTION") as SmartAction).type)
        assertEquals(1, cartQuantities()?.get("1001"))
    }

    @Test
    fun theQuantityStopsAtTheStockAndTwoGoToTheServersCart() {
        // Ibuprofeno at Farmácia Paulista: 2 in stock
        open("ibuprofeno-400mg-10-capsulas", 1)
        val selector = sheet.findViewById<QuantitySelector>(R.id.quantitySelectorProductQuantity)
        // Three taps against a stock of 2 should stop the selector at 2 and show the maximum
        // label.
        repeat(3) { selector.findViewById<View>(R.id.imageViewAdd).performClick() }
        assertEquals(2, selector.currentValue)
        assertEquals(View.VISIBLE, selector.findViewById<View>(R.id.labelQuantityMax).visibility)

        sheet.findViewById<View>(R.id.buttonAddInShipping).performClick()
        // the cart badge listens to this broadcast
        settle { shadowOf(app).broadcastIntents.any { it.action == "action.cart.quantity.changed" } }
        assertEquals(2, cartQuantities()?.get("1003"))
    }

    @Test
    fun aFavouriteIsStoredOnTheServer() {
        CatalogTestSupport.signIn("favorito@exemplo.com")
        open("paracetamol-750mg-20-comprimidos")
        sheet.findViewById<View>(R.id.favoriteProduct).performClick()
        // settle is the assertion here. The test passes only once the server account's favourites
        // contain product 102.
        settle { CatalogTestSupport.server.accounts.first { it.email == "favorito@exemplo.com" }.favoriteItems.contains(102L) }
    }

    @Test
    fun aProhibitedProductHidesThePurchaseControls() {
        open("omeprazol-20mg-28-capsulas")
        // For this product the shopping group is hidden and the prohibited group shown instead.
        assertEquals(View.GONE, sheet.findViewById<Group>(R.id.containerShopping).visibility)
        assertEquals(View.VISIBLE, sheet.findViewById<Group>(R.id.containerProhibited).visibility)
    }
}
