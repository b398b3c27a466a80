// A replacement for the app's backend (the io/api services), for the Linx event endpoints and for
// Google's geocoding endpoint, so the app can be run and tested on this machine. It keeps its state
// in memory, seeded from stubs/server/seed.json, and does the work itself: one-time codes (printed
// and kept in an outbox), tokens, carts, coupons, orders, tickets, search. This file holds the HTTP
// plumbing, the test-facing API and main(); the routes live in the *Routes.kt files beside it.
package com.ixvavio.farmaciasapp.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom

/** Who may call a route: AUTH ignores the Authorization header, OPEN takes an optional user, USER needs one. */
internal enum class Access { AUTH, OPEN, USER }

internal class Route(val method: String, val parts: List<String>, val access: Access, val handler: (Call) -> Any?)

/** An error answered as the JSON body the app parses (exception/Error): message, parameter and extras. */
internal class HttpError(val status: Int, message: String, val parameter: String? = null, val extra: Map<String, Any?> = emptyMap()) :
    Exception(message)

/** A reply that is not JSON (the status text, images, pages). */
internal class Raw(val status: Int, val contentType: String, val bytes: ByteArray)

internal class Call(val exchange: HttpExchange, val params: Map<String, String>, val body: ByteArray) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, List<String>> = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        .map { it.substringBefore("=").decoded() to it.substringAfter("=", "").decoded() }
        .groupBy({ it.first }, { it.second })
    var account: Account? = null
    var accessToken: String? = null
    lateinit var session: Session

    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
    }
    val user: Account get() = account ?: throw HttpError(401, "Unauthorized")

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun q(name: String): String? = query[name]?.firstOrNull()?.takeIf { it.isNotEmpty() }
    fun param(name: String): String = params.getValue(name)
}

private fun String.decoded(): String = URLDecoder.decode(this, "UTF-8")

class BackendServer(seedFile: File = File("stubs/server/seed.json")) {
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    internal val seed: Seed = seedFile.reader(Charsets.UTF_8).use { gson.fromJson(it, Seed::class.java) }
    internal val random = SecureRandom()
    private val lock = Any()
    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null

    // In-memory state (see Model.kt).
    internal val catalog = Catalog(seed)
    internal val accounts = mutableListOf<Account>()
    internal val sessions = mutableMapOf<String, Session>()
    internal val tokens = mutableMapOf<String, TokenInfo>()
    internal val refreshTokens = mutableMapOf<String, String>()
    internal val emailCodes = mutableMapOf<String, OneTimeCode>()
    internal val orders = mutableListOf<Order>()
    internal val donations = mutableListOf<Donation>()
    internal val tickets = mutableListOf<Ticket>()
    internal val lists = mutableListOf<CompareList>()
    internal val legacyCarts = mutableMapOf<Long, LegacyCart>()
    internal val attachments = mutableMapOf<String, Attachment>()
    internal var sequence = 1000L
    private val sent = mutableListOf<OutboxMessage>()
    private val recorded = mutableListOf<RecordedEvent>()

    /** Base URL to point the app's `farmacias.server` setting at, e.g. http://localhost:8080/ */
    val baseUrl: String get() = "http://localhost:${http?.address?.port ?: 0}/"

    /** Every e-mail and SMS sent, as the printed outbox line. */
    val outbox: List<String> get() = synchronized(lock) { sent.map { it.line } }

    /** Linx events and search clicks received, oldest first. */
    val events: List<RecordedEvent> get() = synchronized(lock) { recorded.toList() }

    /** How long each order status lasts before it advances on its own; 0 or less: only [advanceOrder] moves it. */
    @Volatile var orderStepMillis: Long = 30_000

    /** How long an access token lives. */
    @Volatile var accessTokenMillis: Long = 60 * 60_000L

    init {
        accountRoutes()
        catalogRoutes()
        listRoutes()
        shoppingRoutes()
        legacyCartRoutes()
        ticketRoutes()
        loadSeedState()
    }

    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The last code sent by e-mail or SMS to this address or phone (digits only), or null. */
    fun lastCode(to: String): String? = synchronized(lock) {
        sent.lastOrNull { it.to.equals(to.trim(), ignoreCase = true) || it.to == to.filter(Char::isDigit) }?.code
    }

    /** Moves an order to [status], or one step along its course when null. */
    fun advanceOrder(orderId: String, status: String? = null): Unit = synchronized(lock) {
        val order = orders.first { it.id == orderId }
        moveOrder(order, status ?: nextStatus(order) ?: return)
    }

    /** Changes an offer's stock or price, as a pharmacy would, for the cart validation to notice. */
    fun setStock(offerId: Long, stock: Int): Unit = synchronized(lock) { catalog.offer(offerId).stock = stock }
    fun setPrice(offerId: Long, price: Double): Unit = synchronized(lock) { catalog.offer(offerId).price = price }

    /** Makes every access token expire, so the next call gets 401 and the app must refresh. */
    fun expireTokens(): Unit = synchronized(lock) { tokens.values.forEach { it.expiresAt = 0 } }

    /** Adds a support agent's answer to a ticket, as the help desk would. */
    fun replyToTicket(ticketId: Int, text: String): Unit = synchronized(lock) {
        tickets.first { it.id == ticketId }.addMessage("Suporte", "Agent", text)
    }

    // ---- used by the routes ----

    internal fun route(method: String, pattern: String, access: Access, handler: (Call) -> Any?) {
        routes += Route(method, pattern.split("/").filter { it.isNotEmpty() }, access, handler)
    }

    internal fun nextId(): Long = ++sequence

    internal fun newCode(digits: Int): String = (1..digits).map { random.nextInt(10) }.joinToString("")

    /** Sends a code to an e-mail or phone: kept in the outbox and printed as a mail outbox would show it. */
    internal fun sendCode(to: String, subject: String, code: String) {
        val line = "[outbox] To: $to | $subject | Código: $code"
        sent += OutboxMessage(to, code, line)
        println(line)
    }

    internal fun record(name: String, data: JsonElement) {
        recorded += RecordedEvent(name, data.toString())
    }

    internal fun sessionFor(key: String): Session = sessions.getOrPut(key) { Session(key) }

    // ---- HTTP ----

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes()
        val reply: Any? = try {
            synchronized(lock) { dispatch(exchange, body) }
        } catch (e: HttpError) {
            Raw(e.status, JSON, gson.toJson(mapOf("message" to e.message, "parameter" to e.parameter) + e.extra).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            Raw(500, JSON, gson.toJson(mapOf("message" to e.toString())).toByteArray())
        }
        val raw = when (reply) {
            is Raw -> reply
            null, Unit -> Raw(204, JSON, ByteArray(0))
            else -> Raw(200, JSON, gson.toJson(reply).toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", raw.contentType)
        exchange.sendResponseHeaders(raw.status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
        if (raw.bytes.isNotEmpty()) exchange.responseBody.use { it.write(raw.bytes) }
        exchange.close()
    }

    private fun dispatch(exchange: HttpExchange, body: ByteArray): Any? {
        val segments = exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { it.decoded() }
        val method = exchange.requestMethod
        for (route in routes) {
            if (route.method != method || route.parts.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.parts.indices.all { i ->
                val part = route.parts[i]
                if (part.startsWith("{")) { params[part.trim('{', '}')] = segments[i]; true } else part == segments[i]
            }
            if (!matches) continue
            val call = Call(exchange, params, body)
            authorize(call, route.access)
            return route.handler(call)
        }
        throw HttpError(404, "Not found")
    }

    /**
     * A Bearer token that is present must be valid (else 401, so the app refreshes it); USER routes
     * need one. Without a user, a caller is a guest, told apart by the optional X-Device-Id header.
     */
    private fun authorize(call: Call, access: Access) {
        if (access == Access.AUTH) return
        val token = call.header("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
        if (token != null) {
            val info = tokens[token]?.takeIf { it.expiresAt > System.currentTimeMillis() } ?: throw HttpError(401, "Unauthorized")
            call.account = accounts.first { it.id == info.accountId }
            call.accessToken = token
        }
        if (access == Access.USER && call.account == null) throw HttpError(401, "Unauthorized")
        call.session = sessionFor(call.account?.let { "user:${it.id}" } ?: guestKey(call))
    }

    internal fun guestKey(call: Call): String = "guest:" + (call.header("X-Device-Id") ?: "")

    internal companion object {
        const val JSON = "application/json; charset=utf-8"
    }
}

/** Starts the server on the given port (default 8080) until the process is stopped. */
fun main(args: Array<String>) {
    val server = BackendServer(File(args.getOrNull(1) ?: "stubs/server/seed.json"))
    server.start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Backend replacement listening on ${server.baseUrl}")
}
