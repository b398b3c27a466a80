package com.ixvavio.farmaciasapp.home

import android.app.Application
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixvavio.farmaciasapp.HostedApplication
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.stubs.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Home and account screens against the backend replacement, started on a free port and named by
 * the setting the app's Retrofit clients read.
 */
@Config(application = HostedApplication::class)
abstract class HomeTestBase {

    protected val server = BackendServer()
    private val sharedServer = System.getProperty("farmacias.server")
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        server.start()
        System.setProperty("farmacias.server", server.baseUrl)
        RetrofitInitializer.init(app)
    }

    /** Points the setting back at the server the other test classes share, if they started it. */
    @After
    fun stopBackend() {
        server.stop()
        sharedServer?.let { System.setProperty("farmacias.server", it) } ?: System.clearProperty("farmacias.server")
    }

    /** Signs a seeded customer in with the e-mail code and makes her first address the delivery address. */
    protected fun signIn(email: String = "maria@example.com") = runBlocking {
        val users = UserRepository.create()
        users.requestEmailOTP(email)
        users.confirmEmailOTP(email, server.lastCode(email))
        DeliveryAddressRepository.create().setDeliveryAddress(users.getUserAddresses()!!.first())
    }

    /** The fragment with this tag in this manager or in any fragment's children (dialogs included). */
    protected fun FragmentManager.find(tag: String): Fragment? =
        findFragmentByTag(tag) ?: fragments.firstNotNullOfOrNull { it.childFragmentManager.find(tag) }

    protected fun account(email: String = "maria@example.com") = server.accounts.first { it.email == email }

    /** Runs the main looper, delayed tasks included, until [done] holds while the calls to the server finish. */
    protected fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("the screen did not get there")
    }
}
