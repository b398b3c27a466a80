package com.ixvavio.farmaciasapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.stubs.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Shared by the cart, order, wallet and help tests: a fresh backend replacement per test (call
 * [startServer] from @Before, [stopServer] from @After), an account signed in through the app's own
 * repositories with its cart filled on the server, screens opened from their Actions intent, and
 * views found in them.
 */
object CheckoutTestSupport {
    lateinit var server: BackendServer
    val app get() = RuntimeEnvironment.getApplication()

    private var otherServer: String? = null

    fun startServer() {
        server = BackendServer().also { it.start(); it.orderStepMillis = 0 }
        otherServer = System.setProperty("farmacias.server", server.baseUrl)
        RetrofitInitializer.init(app)
    }

    /** Stops this test's server and gives the setting back to the shared one other tests use. */
    fun stopServer() {
        server.stop()
        otherServer?.let { System.setProperty("farmacias.server", it) } ?: System.clearProperty("farmacias.server")
    }

    /** Signs [email] in by e-mail code and delivers to the account's first address (checkout info as the splash leaves it). */
    fun signIn(email: String) = runBlocking {
        OrderRepository.create().insertShoppingCartInfo(ShoppingCartInfo(1))
        val users = UserRepository.create()
        users.requestEmailOTP(email)
        users.confirmEmailOTP(email, server.lastCode(email))
        DeliveryAddressRepository.create().setDeliveryAddress(users.getUserAddresses()!!.first())
    }

    /** Empties the signed-in account's cart, then puts each (pharmacy, product, offer, quantity). */
    fun cart(vararg lines: List<Long>) = runBlocking {
        val orders = OrderRepository.create()
        orders.getShoppingCart()?.carts?.forEach { orders.deleteCart(it.pharmacy.id) }
        lines.forEach { (pharmacy, product, offer, quantity) ->
            orders.updateShoppingCartOfferQuantity(pharmacy, product, offer, quantity.toInt())
        }
    }

    fun serverCart() = runBlocking { OrderRepository.create().getShoppingCart() }

    /** Places an order paid in cash on delivery from the cart, as checkout does; returns its id. */
    fun placeOrder(): String = runBlocking {
        val address = DeliveryAddressRepository.create().getDeliveryAddress()
        OrderRepository.create().sendOrder(null, ShoppingCartInfo(paymentMethod = "MONEY"), "fapp", address?.id, null)!!.orders.first()
    }

    /** Starts the screen [intent] names (an Actions intent) as the app would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): AppCompatActivity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get().also { pump() }

    /** Waits until the activity's graph (in nav_container) shows the destination [id]. */
    fun Activity.at(@IdRes id: Int) = findNavController(R.id.nav_container).let { nav ->
        runCatching { settle { nav.currentDestination?.id == id } }.getOrElse { throw AssertionError("still at ${nav.currentDestination?.displayName}", it) }
    }

    /** Lets the app run for a while: the main looper and its requests on IO threads. */
    fun pump(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        settle(millis + 5000) { System.currentTimeMillis() > end }
    }

    fun <T : View> Activity.view(@IdRes id: Int): T = findViewById(id)

    fun View.click(@IdRes id: Int) { findViewById<View>(id).performClick() }

    /** Whether some text view under this one shows [text]. */
    fun View.shows(text: String): Boolean = this is TextView && this.text.contains(text) ||
        this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }

    /** Every fragment under this manager, children included. */
    fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** The shown dialog or sheet of type [T], once the app has added it. */
    inline fun <reified T : Fragment> FragmentActivity.shown(): T {
        settle { supportFragmentManager.all().any { it is T && it.view != null } }
        return supportFragmentManager.all().last { it is T && it.view != null } as T
    }

    /** The [position]th row of a list, laid out. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
