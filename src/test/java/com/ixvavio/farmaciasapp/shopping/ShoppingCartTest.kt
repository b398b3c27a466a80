/*
 * Robolectric tests that drive the shopping cart screen against the shared test server. Each test
 * signs a user in, seeds the server cart with `cart`, and opens the screen through
 * `Actions.openShopping`. It then taps views and uses `settle` to poll until the server's cart, a
 * dialog or a bottom sheet shows the result. Assertions read `serverCart()` rather than the
 * screen, so they only pass once a change has reached the server.
 */
package com.ixvavio.farmaciasapp.shopping

import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.CheckoutTestSupport.app
import com.ixvavio.farmaciasapp.CheckoutTestSupport.at
import com.ixvavio.farmaciasapp.CheckoutTestSupport.cart
import com.ixvavio.farmaciasapp.CheckoutTestSupport.click
import com.ixvavio.farmaciasapp.CheckoutTestSupport.open
import com.ixvavio.farmaciasapp.CheckoutTestSupport.row
import com.ixvavio.farmaciasapp.CheckoutTestSupport.server
import com.ixvavio.farmaciasapp.CheckoutTestSupport.serverCart
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shown
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shows
import com.ixvavio.farmaciasapp.CheckoutTestSupport.signIn
import com.ixvavio.farmaciasapp.CheckoutTestSupport.startServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.stopServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.view
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.dialog.AlertBottomSheet
import com.ixvavio.farmaciasapp.core.dialog.CentralizedDialog
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class ShoppingCartTest {
    /**
     * Each test runs between a server start here and a stop after it.
     */
    @Before fun start() = startServer()
    @After fun stop() = stopServer()

    @Test
    fun cartShowsTheServerCartsAndQuantityAndDeleteReachTheServer() {
        signIn("joao@example.com")
        cart(listOf(1, 101, 1001, 2), listOf(2, 108, 2004, 1))
        val shop = open(Actions.openShopping(app))
        val list = shop.view<RecyclerView>(R.id.shoppingCartItemList)
        // The adapter is polled until it holds two rows, one for each list passed to `cart`,
        // before any row is read.
        settle { list.adapter?.itemCount == 2 }

        val paulista = list.row(0)
        assertEquals("Farmácia Paulista", paulista.findViewById<Label>(R.id.labelShoppingPharmacyName).text)
        assertEquals("R\$\u00a017,80", paulista.findViewById<Label>(R.id.labelTotalOrderPrice).text.toString())
        // Taps increment on the first product row nested inside the first pharmacy's own
        // RecyclerView.
        paulista.findViewById<RecyclerView>(R.id.recyclerViewShoppingCartOrderItems).row(0).click(R.id.buttonIncrement)
        // The wait is on the server's cart for pharmacy 1, not on the screen, so it only ends once
        // the increment has been sent and stored with quantity 3.
        settle { serverCart()?.carts?.first { it.pharmacy.id == 1L }?.products?.first()?.quantity == 3 }

        list.row(1).click(R.id.imageViewDeletePharmacy)
        // Deleting a pharmacy needs a confirm tap in the CentralizedDialog that the delete icon
        // opens.
        shop.shown<CentralizedDialog>().requireView().click(R.id.buttonConfirm)
        // Passes when exactly pharmacy 1 is left on the server, in that order.
        settle { serverCart()?.carts?.map { it.pharmacy.id } == listOf(1L) }
    }

    @Test
    fun couponAppliesOnTheServerAndARefusedOneShowsWhy() {
        signIn("maria@example.com")
        cart(listOf(1, 101, 1001, 4))
        val coupon = open(Actions.openShopping(app)).view<android.view.View>(R.id.couponSection)
        // Types the code into the coupon field and taps apply, so each call sends one code.
        fun apply(code: String) {
            coupon.findViewById<EditText>(R.id.editCouponCode).setText(code)
            coupon.click(R.id.btApplyCoupon)
        }
        apply("NATAL2020")
        // A refused code is checked through the text of the most recent dialog.
        settle { ShadowDialog.getLatestDialog()?.window?.decorView?.shows("Cupom inválido") == true }
        apply("BEMVINDO10")
        // The dialog for this code must contain "50,00" anywhere in its view tree.
        settle { ShadowDialog.getLatestDialog()?.window?.decorView?.shows("50,00") == true }
        apply("PAULISTA5")
        settle { ShadowDialog.getLatestDialog()?.window?.decorView?.shows("Cupom aplicado") == true }
        // After three attempts, the server holds only the accepted code.
        assertEquals("PAULISTA5", serverCart()?.coupon?.code)
    }

    @Test
    fun validationThatCutsAQuantityShowsTheStockDialogThenGoesToShipping() {
        signIn("maria@example.com")
        cart(listOf(1, 101, 1001, 4))
        server.setStock(1001, 3)
        val shop = open(Actions.openShopping(app))
        // The first tap on the shipping button runs the stock validation.
        shop.view<android.view.View>(R.id.buttonGoToShipping).performClick()
        // Waits until an AlertBottomSheet whose view contains the stock message sits among the
        // activity's fragments.
        settle { shop.supportFragmentManager.fragments.any { it is AlertBottomSheet && it.view?.shows("estoque disponível") == true } }
        // The server's quantity for the single line is now 3, matching the stock set above.
        assertEquals(3, serverCart()?.carts?.single()?.products?.single()?.quantity)

        // A second tap, once the quantity has been cut, moves on to the shipping destination.
        shop.view<android.view.View>(R.id.buttonGoToShipping).performClick()
        shop.at(R.id.shippingFragment)
    }
}
