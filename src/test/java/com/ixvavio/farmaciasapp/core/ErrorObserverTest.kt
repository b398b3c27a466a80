/*
 * Robolectric tests that feed request failures into the observer a plain Fragment gets from
 * errorObserver, and check which screen follows. The fragment sits inside a NoInternetActivity. A
 * BackendServer started once for the whole class supplies the base URL, which goes into the
 * "farmacias.server" property and into each error that requestError builds. Every test calls
 * deliver first. deliver wraps the exception in an Event and runs the main looper, so that
 * activity starts, fragment transactions and dialogs are in place before the assertions read them.
 */
package com.ixvavio.farmaciasapp.core

import android.os.Looper
import androidx.fragment.app.Fragment
import com.ixvavio.farmaciasapp.core.dialog.ExceptionDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.view.NoInternetActivity
import com.ixvavio.farmaciasapp.core.view.UnknownErrorFragment
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.stubs.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Fragment.errorObserver routes each failure of a screen's request as the screens rely on. */
@RunWith(RobolectricTestRunner::class)
class ErrorObserverTest {

    private lateinit var activity: NoInternetActivity
    /**
     * JUnit builds the class again for each test, so each test gets a fresh fragment, which
     * addScreen attaches.
     */
    private val fragment = Fragment()

    @Before
    fun addScreen() {
        activity = Robolectric.buildActivity(NoInternetActivity::class.java).setup().get()
        // commitNow adds the fragment at once, into the same container id where the 500 test later
        // looks for UnknownErrorFragment.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    private fun deliver(error: Exception) {
        fragment.errorObserver().onChanged(Event(error))
        // Without idling, work the observer posts to the main looper would not have run when the
        // assertions look for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The body is JSON with a "message" field. For example, requestError(401, "Unauthorized")
     * gives the body {"message":"Unauthorized"}, the URL <baseUrl>api/account and code 401.
     */
    private fun requestError(code: Int, message: String) =
        IoException.ApiRequestError("{\"message\":\"$message\"}", "${server.baseUrl}api/account", code)

    /**
     * nextStartedActivity removes the intent it returns, and this is null when no activity was
     * started.
     */
    private fun startedScreen() = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun unreachableServerOpensNoInternet() {
        deliver(IoException.ApiUnreachable())
        assertEquals("com.ixvavio.farmaciasapp.core.view.NoInternetActivity", startedScreen())
    }

    @Test
    fun unauthorizedLogsOutAndOpensSignIn() = runBlocking {
        // A stored user gives the 401 case something to log out, which the last assertion checks
        // is gone.
        DatabaseInitializer.userDao().insertUser(User("7", "Cliente", "cliente@exemplo.com", null, null, null, null))
        deliver(requestError(401, "Unauthorized"))
        assertEquals("com.ixvavio.farmaciasapp.signIn.view.OnboardingActivity", startedScreen())
        // runCatching makes a lookup that throws count the same as one that finds no user.
        assertNull(runCatching { DatabaseInitializer.userDao().getUser() }.getOrNull())
    }

    @Test
    fun serverErrorShowsUnknownErrorInPlaceOfTheScreen() {
        deliver(requestError(500, "Internal Server Error"))
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is UnknownErrorFragment)
    }

    @Test
    fun otherRequestErrorShowsItsMessage() {
        deliver(requestError(400, "Cupom inválido"))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("NO_INTERNET_TAG") is ExceptionDialog)
    }

    companion object {
        private val server = BackendServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.start()
            // The property is set before any test runs, because the app's clients read the server
            // address from it.
            System.setProperty("farmacias.server", server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }
}
