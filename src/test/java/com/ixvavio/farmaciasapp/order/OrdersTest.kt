/*
 * Drives the orders screens of a Robolectric-hosted app against the stub server from
 * CheckoutTestSupport, which is started and stopped around each test. Each test signs a customer
 * in, opens OrdersMainActivity through orders() and waits with settle for the lists to fill. It
 * then taps rows and buttons and checks both the screen and what the server recorded: a rating, a
 * refilled cart, an order status or a support ticket.
 */
package com.ixvavio.farmaciasapp.order

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.CheckoutTestSupport.app
import com.ixvavio.farmaciasapp.CheckoutTestSupport.at
import com.ixvavio.farmaciasapp.CheckoutTestSupport.cart
import com.ixvavio.farmaciasapp.CheckoutTestSupport.click
import com.ixvavio.farmaciasapp.CheckoutTestSupport.open
import com.ixvavio.farmaciasapp.CheckoutTestSupport.placeOrder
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
import com.ixvavio.farmaciasapp.core.ui.OrderStepper
import com.ixvavio.farmaciasapp.core.view.PlayStoreDialog
import com.ixvavio.farmaciasapp.order.view.DeliveryOrderDialog
import com.ixvavio.farmaciasapp.order.view.OrdersMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Maria's orders: 1007 is delivered and unrated (seed). */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class OrdersTest {
    @Before fun start() = startServer()
    @After fun stop() = stopServer()

    /**
     * Both extras are always put, so a null orderId travels as an explicit null extra; when an id
     * is given, the screen lands on that order's detail, as the third test expects.
     */
    private fun orders(orderId: String? = null, fullScreen: Boolean = false) =
        open(Intent(app, OrdersMainActivity::class.java).putExtra("ORDER_ID", orderId).putExtra("FULL_SCREEN_MODE", fullScreen))

    @Test
    fun listRatesWithFiveStarsAndRedoRefillsTheCart() {
        signIn("maria@example.com")
        cart()
        val screen = orders()
        val list = screen.view<RecyclerView>(R.id.ordersList)
        settle { list.adapter?.itemCount == 1 }
        assertTrue(list.row(0).shows("1007"))

        // Tapping the fifth star brings up a dialog, and the server stores the rating as 100.
        list.row(0).click(R.id.img_order_rate_5)
        screen.shown<PlayStoreDialog>()
        assertEquals(100, server.orders.single().rating)

        list.row(0).click(R.id.labelRedoOrder)
        // Redoing the order must leave exactly one cart on the server, for pharmacy 1, before the
        // broadcast asking to show the cart is checked.
        settle { serverCart()?.carts?.singleOrNull()?.pharmacy?.id == 1L }
        settle { shadowOf(app).broadcastIntents.any { it.action == "action.shopping.cart.see" } }
    }

    @Test
    fun detailShowsItemsAndStatus() {
        signIn("maria@example.com")
        val screen = orders(fullScreen = true)
        // Full-screen mode hides the back button as INVISIBLE, so it still keeps its layout space.
        assertEquals(View.INVISIBLE, screen.view<View>(R.id.buttonBack).visibility)
        val list = screen.view<RecyclerView>(R.id.ordersList)
        settle { list.adapter?.itemCount == 1 }
        list.row(0).click(R.id.orderSection)
        screen.at(R.id.orderDetailFragment)

        settle { screen.view<RecyclerView>(R.id.recyclerViewShoppingCartOrderItems).adapter?.itemCount == 2 }
        assertEquals("DELIVERED", screen.view<OrderStepper>(R.id.orderStepper).currentStep?.status)
        // The seeded order is already DELIVERED, so the confirm-delivery section is removed
        // entirely (GONE).
        assertEquals(View.GONE, screen.view<View>(R.id.buttonConfirmDeliverySection).visibility)
    }

    @Test
    fun confirmingReceiptMarksTheOrderDeliveredAndHelpOpensAChatAboutIt() {
        signIn("maria@example.com")
        cart(listOf(1, 101, 1001, 3))
        val id = placeOrder()
        // Moving the new order to DELIVERING on the server is what makes the confirm-receipt
        // button appear.
        server.advanceOrder(id, "DELIVERING")
        val screen = orders(id)
        screen.at(R.id.orderDetailFragment)
        settle { screen.view<View>(R.id.buttonConfirmDeliverySection).visibility == View.VISIBLE }

        screen.view<View>(R.id.buttonConfirmDelivery).performClick()
        screen.shown<DeliveryOrderDialog>().requireView().click(R.id.buttonContinue)
        // Confirming through the dialog's continue button must change this order's status on the
        // server to DELIVERED.
        settle { server.orders.first { it.id == id }.status == "DELIVERED" }

        screen.view<View>(R.id.buttonOrderDetailHelp).performClick()
        screen.at(R.id.chatFragment)
        val reasons = screen.view<RecyclerView>(R.id.recyclerViewFreshDesk)
        settle { reasons.adapter?.itemCount == 4 }
        // The first reason is tapped three times in a row; only after that is a ticket tied to
        // this order expected on the server.
        repeat(3) { reasons.row(0).click(R.id.labelFreshdeskReason) }
        settle { server.tickets.any { it.orderId == id } }
        assertEquals("Meu pedido", server.tickets.last().subject)
    }
}
