package com.ixvavio.farmaciasapp

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.AppTestSupport.settle
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Shared by the cart, order, wallet and help tests: signs an account in through the app's own
 * repositories, fills its cart on the backend replacement, opens a screen and finds views.
 */
object CheckoutTestSupport {
    val server get() = AppTestSupport.server

    /** Signs [email] in by e-mail code and delivers to the account's first address. */
    fun signIn(email: String) = runBlocking {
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

    /** Starts the screen [intent] names (an Actions intent) as the app would. */
    fun open(intent: Intent): AppCompatActivity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get().also { pump() }

    val app get() = RuntimeEnvironment.getApplication()

    /** Lets the app run for a while: the main looper and its requests on IO threads. */
    fun pump(millis: Long = 500) {
        val end = System.currentTimeMillis() + millis
        settle(millis + 5000) { System.currentTimeMillis() > end }
    }

    fun <T : View> Activity.view(@IdRes id: Int): T = findViewById(id)

    fun View.click(@IdRes id: Int) { findViewById<View>(id).performClick() }

    /** The shown dialog or sheet of type [T], once the app has added it. */
    inline fun <reified T : Fragment> FragmentActivity.shown(): T {
        settle { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.last { it is T } as T
    }

    /** The [position]th row of a list, laid out. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
