package com.ixvavio.farmaciasapp.core

import android.os.Looper
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.OutlinedButton
import com.ixvavio.farmaciasapp.core.view.NoInternetActivity
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.stubs.server.BackendServer
import com.squareup.picasso.PicassoProvider
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J1: the product sheet shows the page the server returns and puts the product in the cart. */
@RunWith(RobolectricTestRunner::class)
class ProductDetailDialogTest {

    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun productIsShownAndAddedToTheCart() {
        // Robolectric does not install the manifest's providers; Picasso takes its context from one.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(NoInternetActivity::class.java).setup().get()
        val dialog = ProductDetailDialog.newInstance("dipirona-500mg-10-comprimidos")
        dialog.show(activity.supportFragmentManager, "PRODUCT")
        val name = { dialog.view?.findViewById<Label>(R.id.labelProductName)?.text?.toString() }
        waitFor { !name().isNullOrEmpty() }
        assertEquals("Dipirona Monoidratada 500mg 10 comprimidos", name())

        dialog.requireView().findViewById<OutlinedButton>(R.id.buttonAddInShipping).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val home = shadowOf(activity).nextStartedActivity
        assertEquals("open_user_shopping_cart", (home.getSerializableExtra("SMART_ACTION") as SmartAction).type)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .any { it.action == "action.cart.quantity.changed" })
    }

    companion object {
        private val server = BackendServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.start()
            System.setProperty("farmacias.server", server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }
}
