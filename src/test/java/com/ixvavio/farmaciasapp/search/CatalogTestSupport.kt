package com.ixvavio.farmaciasapp.search

import android.os.Looper
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.stubs.server.BackendServer
import kotlinx.coroutines.runBlocking
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Shared by the search, pharmacy and comparative-list tests: one backend replacement, pointed at by
 * the "farmacias.server" setting before the Application starts (touch [server] from @BeforeClass),
 * a pump for the main looper while requests finish on IO threads, and a signed-in customer.
 */
object CatalogTestSupport {
    private val started: BackendServer by lazy { BackendServer().also { it.start() } }

    /** Named again on each touch: test classes run before may have pointed the setting at their own server. */
    val server: BackendServer get() = started.also { System.setProperty("farmacias.server", it.baseUrl) }

    /** Robolectric does not install the manifest's providers; Picasso takes its context from one. */
    fun pictures() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Runs the main looper until [done] holds (or fails after [millis]). */
    fun settle(millis: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "the app did not get there in $millis ms" }
            Thread.sleep(20)
        }
    }

    /** Signs [email] in through the e-mail code, as the sign-in screens do. */
    fun signIn(email: String) = runBlocking {
        UserRepository.create().requestEmailOTP(email)
        UserRepository.create().confirmEmailOTP(email, server.lastCode(email))
    }
}
