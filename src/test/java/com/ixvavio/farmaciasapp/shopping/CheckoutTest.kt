/*
 * Walks a signed-in customer's cart from the cart screen through shipping and payment to the order
 * result, against the stub server shared through CheckoutTestSupport. toShipping and toPayments
 * move through the screens and wait on each destination. finishOrder taps the final button and
 * waits for the given destination. Each test then checks the order, donations or error text held
 * by the server and the screen. The cases are a saved card with a donation, pickup with a named
 * person and cash change, Pix confirmed on the server, and a stock error at order time.
 */
package com.ixvavio.farmaciasapp.shopping

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.CheckoutTestSupport.app
import com.ixvavio.farmaciasapp.CheckoutTestSupport.at
import com.ixvavio.farmaciasapp.CheckoutTestSupport.cart
import com.ixvavio.farmaciasapp.CheckoutTestSupport.open
import com.ixvavio.farmaciasapp.CheckoutTestSupport.pump
import com.ixvavio.farmaciasapp.CheckoutTestSupport.server
import com.ixvavio.farmaciasapp.CheckoutTestSupport.shows
import com.ixvavio.farmaciasapp.CheckoutTestSupport.signIn
import com.ixvavio.farmaciasapp.CheckoutTestSupport.startServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.stopServer
import com.ixvavio.farmaciasapp.CheckoutTestSupport.view
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.R
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Maria's cart at Farmácia Paulista (3 × R$ 8,90) taken from the cart through shipping to payment. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostedApplication::class)
class CheckoutTest {
    @Before fun start() = startServer()
    @After fun stop() = stopServer()

    private fun toShipping(): AppCompatActivity {
        signIn("maria@example.com")
        // The server-side cart is filled before the shopping screen opens, so the screen loads an
        // existing cart.
        cart(listOf(1, 101, 1001, 3))
        val shop = open(Actions.openShopping(app))
        // The step waits for one row in the cart list, so shipping starts from a loaded cart.
        settle { shop.view<RecyclerView>(R.id.shoppingCartItemList).adapter?.itemCount == 1 }
        shop.view<View>(R.id.buttonGoToShipping).performClick()
        shop.at(R.id.shippingFragment)
        pump()
        return shop
    }

    private fun AppCompatActivity.toPayments() = apply {
        view<View>(R.id.buttonGoToPayment).performClick()
        at(R.id.paymentsFragment)
        // The payment screen counts as ready once the online payment section is visible.
        settle { view<View>(R.id.paymentOnline).visibility == View.VISIBLE }
        pump()
    }

    private fun AppCompatActivity.finishOrder(@androidx.annotation.IdRes then: Int) {
        view<View>(R.id.buttonFinishOrder).performClick()
        at(then)
    }

    @Test
    fun payingBySavedCardWithADonationPlacesTheOrderAndFollowOrderHandsItsId() {
        val shop = toShipping().toPayments()
        // Picking the 5 donation must produce one donation of 5.0 tied to the new order's id, as
        // checked below.
        shop.view<View>(R.id.labelDonateValue5).performClick()
        shop.finishOrder(R.id.successFragment)
        val order = server.orders.last()
        // Without choosing another method, the saved card ending in 1111 is what the order is paid
        // with.
        assertEquals("CREDIT", order.method)
        assertEquals("1111", order.card?.lastFour)
        assertEquals("DELIVERY", order.shippingType)
        assertEquals(listOf(5.0 to listOf(order.id)), server.donations.map { it.amount to it.orders })

        shop.view<View>(R.id.orderProcessingMainButton).performClick()
        // The order id must be handed back in the activity's intent under ORDER_ID, along with the
        // broadcast to show the orders.
        assertEquals(order.id, shop.intent.getStringExtra("ORDER_ID"))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "action.orders.see" })
    }

    @Test
    fun pickupNeedsAFullNameAndCashBelowTheTotalShowsItsError() {
        val shop = toShipping()
        shop.view<View>(R.id.shippingOptionCardPickUp).performClick()
        val person = shop.view<EditText>(R.id.editAuthorizedPersonFullName)
        person.setText("Maria")
        // Pickup requires a full name, so a single word keeps the next button disabled, while
        // switching to delivery enables it.
        assertFalse(shop.view<View>(R.id.buttonGoToPayment).isEnabled)
        // delivery needs no name
        shop.view<View>(R.id.shippingOptionCardDelivery).performClick()
        assertTrue(shop.view<View>(R.id.buttonGoToPayment).isEnabled)
        shop.view<View>(R.id.shippingOptionCardPickUp).performClick()
        person.setText("Maria Souza")
        assertTrue(shop.view<View>(R.id.buttonGoToPayment).isEnabled)
        pump()
        shop.toPayments()

        shop.view<View>(R.id.paymentInShipping).performClick()
        shop.view<View>(R.id.paymentOptionCardCoin).performClick()
        val change = shop.view<EditText>(R.id.editChange)
        change.setText("500")
        // Typed digits are read as cents: "500" becomes 5,00, less than the cart's own 3 × 8,90 =
        // 26,70, so the change error shows.
        assertEquals(app.getString(R.string.error_change_wrong), change.findViewById<TextInputLayout>(R.id.customInputLayout).error)
        // "5000" becomes 50,00, which clears the error and is later sent as changeFor 50.0.
        change.setText("5000")
        pump()
        // choosing cash again puts the kept change back as it was
        shop.view<View>(R.id.paymentOptionCardCoin).performClick()
        assertEquals("50,00", change.getText())
        pump()
        shop.finishOrder(R.id.successFragment)
        val order = server.orders.last()
        assertEquals(listOf("MONEY", "PICKUP", "Maria Souza", 50.0), listOf(order.method, order.shippingType, order.authorizedPerson, order.changeFor))
    }

    @Test
    fun pixShowsTheCodeAndMovesToSuccessOnceTheServerHasThePayment() {
        val shop = toShipping().toPayments()
        shop.view<View>(R.id.paymentOptionCardPix).performClick()
        pump()
        shop.finishOrder(R.id.pixFragment)
        val order = server.orders.last()
        // The Pix code shown must match the one the server stored for the order, and a QR image
        // must be set.
        assertEquals(order.pixCode, shop.view<Label>(R.id.labelPix).text.toString())
        assertNotNull(shop.view<ImageView>(R.id.imageQrCode).drawable)

        server.advanceOrder(order.id, "WAITING_CONFIRMATION")
        // After the server moves the order to WAITING_CONFIRMATION, 16 seconds of looper time let
        // the screen's delayed work see it and move to the success screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        shop.at(R.id.newSuccessFragment)
    }

    @Test
    fun aServerErrorOnOrderingShowsTheErrorScreen() {
        val shop = toShipping().toPayments()
        // Stock for 1001, one of the values the cart was built from, is cut to 1 after the payment
        // step is reached, so placing the order is refused.
        server.setStock(1001, 1)
        shop.finishOrder(R.id.errorFragment)
        assertTrue(shop.view<View>(R.id.labelOrderProcessingOverview).shows("Estoque insuficiente"))
    }
}
