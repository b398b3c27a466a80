/*
 * Tests the repositories' HTTP handling against a local BackendServer. Before each test the server
 * is started, the "farmacias.server" property is pointed at it, and the database and Retrofit are
 * initialized. The calls then go through OrderRepository, and the server and database are shut
 * down after each test. The cases are a connection failure, an error response turned into an
 * exception that carries its code, and a stale token that is renewed in the middle of a call.
 */
package com.ixvavio.farmaciasapp.io

import android.app.Application
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.isUserUnauthorized
import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.stubs.server.BackendServer
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoryHttpTest {

    private val server = BackendServer()

    @Before
    fun setUp() {
        server.start()
        // Set after start() so baseUrl exists, and before the initializers run so anything they
        // read from this property names this server.
        System.setProperty("farmacias.server", server.baseUrl)
        DatabaseInitializer.init(RuntimeEnvironment.getApplication())
        RetrofitInitializer.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        server.stop()
        DatabaseInitializer.close()
    }

    @Test
    fun unreachableApiThrowsApiUnreachable() {
        // The server is stopped before the call, so the request cannot connect and fails as
        // ApiUnreachable rather than as an HTTP error.
        server.stop()

        assertThrows(IoException.ApiUnreachable::class.java) { runBlocking { OrderRepository.create().getShoppingCart() } }
    }

    @Test
    fun errorBodyBecomesApiRequestErrorWithItsCode() {
        // No token is stored in this test, so the orders request is answered with 401, and that
        // status must arrive as the exception's code string.
        val error = assertThrows(IoException.ApiRequestError::class.java) { runBlocking { OrderRepository.create().getOrders() } }

        assertEquals("401", error.code)
        assertTrue(error.isUserUnauthorized())
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallRetried() = runBlocking {
        val auth = RetrofitInitializer.customerAuthorizationService()
        auth.requestEmailOTP(json("email" to "maria@example.com"))
        // The code comes from what the server last issued for that e-mail, the same round trip the
        // sign-in screens make.
        val token = auth.confirmEmailOTP(json("email" to "maria@example.com", "otp" to server.lastCode("maria@example.com"))).body()!!
        DatabaseInitializer.tokenDao().insertToken(token)
        // All stored tokens are now stale, so getOrders only succeeds if the repository renews the
        // token and retries; the changed access token checked below shows the renewed one was
        // saved.
        server.expireTokens()

        assertTrue(OrderRepository.create().getOrders().isNotEmpty())
        assertNotEquals(token.accessToken, DatabaseInitializer.tokenDao().getToken()?.accessToken)
    }

    /**
     * Builds a JSON request body from key/value pairs; in this overload the media type comes
     * before the content string.
     */
    private fun json(vararg values: Pair<String, Any?>) =
        RequestBody.create(MediaType.parse("application/json"), JSONObject(mapOf(*values)).toString())
}
