// Part of the stand-in for the app's backend, the Linx events and Google geocoding (stubs/server,
// see BackendServer.kt), for running and testing the app on this machine.
// Data: the shape of stubs/server/seed.json, the catalog built from it, and the in-memory state the
// routes change. Every seed class gives each property a default, so Gson keeps defaults for fields
// a seed entry omits.
package com.ixvavio.farmaciasapp.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

// ---- seed file ----

class Seed(
    val settings: Map<String, String> = emptyMap(),
    val content: Map<String, String> = emptyMap(),
    val places: List<Place> = emptyList(),
    val pharmacies: List<Pharmacy> = emptyList(),
    val products: List<Product> = emptyList(),
    val offers: List<Offer> = emptyList(),
    val coupons: List<Coupon> = emptyList(),
    val pages: Map<String, JsonObject> = emptyMap(),
    val ticketReasons: JsonArray = JsonArray(),
    val accounts: List<SeedAccount> = emptyList(),
)

class Place(
    val id: String = "", val street: String = "", val number: String = "", val neighborhood: String = "",
    val city: String = "", val state: String = "", val stateName: String = "", val postalCode: String = "",
    val lat: Double = 0.0, val lng: Double = 0.0,
) {
    val text: String get() = "$street, $number - $neighborhood, $city - $state, $postalCode"
}

class Warehouse(val id: Long = 0, val place: String = "", val radiusKm: Double = 5.0)
class Shipping(
    val type: String = "DELIVERY", val cost: Double = 0.0, val minimumOrderValue: Double = 0.0,
    val minimumFreeShipping: Double = 0.0, val minutes: Int = 60,
)
class Payments(val online: List<String> = emptyList(), val delivery: List<String> = emptyList(), val pickup: List<String> = emptyList())

class Pharmacy(
    val id: Long = 0, val name: String = "", val page: String = "", val cnpj: String = "", val ranking: Double = 0.0,
    val pharmaceutical: Map<String, String> = emptyMap(), val opens: String = "00:00", val closes: String = "23:59",
    val alwaysOpen: Boolean = false, val warehouses: List<Warehouse> = emptyList(), val shippings: List<Shipping> = emptyList(),
    val payments: Payments = Payments(), val creditBrands: List<String> = emptyList(), val maxInstallments: Int = 1,
) {
    fun shipping(type: String): Shipping? = shippings.firstOrNull { it.type == type }

    /** Methods for a shipping type: online ones plus those paid on delivery or at the counter. */
    fun methods(type: String): List<String> = payments.online + if (type == "PICKUP") payments.pickup else payments.delivery

    fun isOpen(now: Calendar = Calendar.getInstance()): Boolean {
        if (alwaysOpen) return true
        val time = "%02d:%02d".format(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
        return time >= opens && time < closes
    }
}

class Product(
    val id: Long = 0, val name: String = "", val brand: String = "", val ean: String = "", val page: String = "",
    val category: String = "", val activePrinciple: String? = null, val therapeuticClass: String? = null, val description: String = "",
    val prohibited: Boolean = false,
) {
    val words: String get() = normalize("$name $brand $category ${activePrinciple ?: ""} ${therapeuticClass ?: ""}")
}

class Offer(
    val id: Long = 0, val product: Long = 0, val pharmacy: Long = 0, var price: Double = 0.0,
    val priceOriginal: Double = 0.0, var stock: Int = 0, val origin: String = "F",
) {
    val discountPercent: Int get() = if (priceOriginal > price) ((1 - price / priceOriginal) * 100).toInt() else 0
}

class Coupon(
    val id: String = "", val code: String = "", val title: String = "", val description: String = "",
    val rules: List<String> = emptyList(), val discount: Double = 0.0, val minAmount: Double = 0.0, val limit: Int = 1,
    val pharmacy: Long? = null, val active: Boolean = true,
)

class SeedAccount(
    val id: String = "", val email: String = "", val name: String? = null, val cpf: String? = null, val phone: String? = null,
    val phoneVerified: Boolean = false, val birthDate: String? = null, val gender: String? = null, val status: String = "ACTIVE",
    val removalDays: Int? = null, val addresses: List<SeedAddress> = emptyList(), val cards: List<SeedCard> = emptyList(),
    val favoriteItems: List<Long> = emptyList(), val favoritePharmacies: List<Long> = emptyList(),
    val orders: List<SeedOrder> = emptyList(), val tickets: List<SeedTicket> = emptyList(),
    val notifications: List<SeedNotification> = emptyList(),
)
class SeedAddress(val place: String = "", val title: String? = null, val complement: String? = null)
class SeedCard(
    val number: String = "", val holderName: String = "", val cardName: String? = null,
    val expirationMonth: String = "", val expirationYear: String = "",
)
class SeedOrder(
    val pharmacy: Long = 0, val items: Map<String, Int> = emptyMap(), val shipping: String = "DELIVERY",
    val address: Int = 0, val payment: String = "PIX", val daysAgo: Int = 1,
)
class SeedTicket(val type: String = "other", val subject: String = "", val status: String = "open", val messages: List<String> = emptyList())
class SeedNotification(val title: String = "", val message: String = "", val daysAgo: Int = 0, val read: Boolean = false, val action: JsonObject? = null)

// ---- catalog ----

class Catalog(seed: Seed) {
    val places = seed.places
    val pharmacies = seed.pharmacies
    val products = seed.products
    val offers = seed.offers
    val coupons = seed.coupons
    val brands = products.map { it.brand }.distinct()
    val principles = products.mapNotNull { it.activePrinciple }.distinct()
    val classes = products.mapNotNull { it.therapeuticClass }.distinct()

    fun place(id: String): Place = places.first { it.id == id }
    fun pharmacy(id: Long): Pharmacy? = pharmacies.firstOrNull { it.id == id }
    fun product(id: Long): Product? = products.firstOrNull { it.id == id }
    fun offer(id: Long): Offer = offers.first { it.id == id }
    fun findOffer(id: Long): Offer? = offers.firstOrNull { it.id == id }

    /** Distance in km from the pharmacy's nearest warehouse, or null without a location. */
    fun distanceKm(p: Pharmacy, loc: Location?): Double? =
        loc?.let { l -> p.warehouses.minOfOrNull { geoKm(l.lat, l.lng, place(it.place).lat, place(it.place).lng) } }

    /** Delivery reaches the location when a warehouse's radius covers it; without a location, yes. */
    fun delivers(p: Pharmacy, loc: Location?): Boolean = p.shipping("DELIVERY") != null &&
        (loc == null || p.warehouses.any { geoKm(loc.lat, loc.lng, place(it.place).lat, place(it.place).lng) <= it.radiusKm })

    /** Shipping types the pharmacy offers at the location (pickup needs a warehouse within 30 km). */
    fun shippings(p: Pharmacy, loc: Location?): List<Shipping> = p.shippings.filter {
        if (it.type == "DELIVERY") delivers(p, loc) else loc == null || (distanceKm(p, loc) ?: 0.0) <= 30.0
    }

    fun serves(p: Pharmacy, loc: Location?): Boolean = shippings(p, loc).isNotEmpty()
}

// ---- state ----

class Location(val lat: Double, val lng: Double)

class Account(val id: String, var email: String) {
    var name: String? = null
    var cpf: String? = null
    var phone: String? = null
    var phoneVerified = false
    var birthDate: Date? = null
    var gender: String? = null
    var status = "ACTIVE"
    var removalDays: Int? = null
    var freshdeskId = 0L
    val addresses = mutableListOf<UserAddress>()
    val cards = mutableListOf<Card>()
    val favoriteItems = linkedSetOf<Long>()
    val favoritePharmacies = linkedSetOf<Long>()
    val devices = linkedSetOf<String>()
    val notifications = mutableListOf<Notification>()
    val usedCoupons = mutableListOf<String>()
    var smsCode: String? = null
    var smsSent = 0
    var smsFailures = 0
    /** SHA-1 of the password of the older e-mail and password sign-in; null until one is set. */
    var password: String? = null
}

class UserAddress(
    val id: String, var title: String?, val street: String?, var number: String?, val neighborhood: String?,
    var postalCode: String?, var complement: String?, var referencePoint: String?, val city: String?, val state: String?,
    val lat: Double?, val lng: Double?,
)

class Card(
    val id: String, val holderName: String, var cardName: String?, val lastFour: String,
    val expirationMonth: String, val expirationYear: String, val createdAt: Long, val brand: String,
)

class Notification(val id: Long, val title: String, val message: String, val date: Long, var read: Boolean, val action: JsonObject?)

class CartLine(val offerId: Long, var quantity: Int, var seenPrice: Double)

/**
 * A cart of the older /mobile/v2 flow (LegacyCartRoutes.kt): offers of any pharmacies, and the smart-checkout
 * choices made on it. An alternative (cheaper, faster, pickup) is a cart of its own made from its [parent].
 */
class LegacyCart(val id: Long, var owner: String, val parent: Long? = null, val type: Int = 4) {
    val lines = mutableListOf<CartLine>()
    var basis = emptyList<Pair<Long, Int>>()
    var shipping = "DELIVERY"
    var warehouse: Long? = null
    var pickupName = ""
    var pickupDocument = ""
    var method: Int? = null
    var card: Card? = null
    var changeFor: Int? = null
    var installments = 1
}

/** A user's or a guest's shopping state: one cart per pharmacy, the cart coupon and the last known location. */
class Session(val key: String) {
    val carts = linkedMapOf<Long, MutableList<CartLine>>()
    var coupon: Coupon? = null
    var location: Location? = null
}

class TokenInfo(val accountId: String, val refreshToken: String, var expiresAt: Long, var pushToken: String? = null)
class OneTimeCode(val code: String, val expiresAt: Long, var failures: Int = 0)
class OutboxMessage(val to: String, val code: String, val line: String)

/** A Linx event or search click as received: the event name (or "clicks") and its JSON data. */
data class RecordedEvent(val name: String, val data: String)

class CompareList(val id: String, var owner: String, var title: String, val products: MutableList<Long> = mutableListOf())

class OrderLine(val offer: Offer, val product: Product, val quantity: Int, val price: Double)

class Order(
    val id: String, val accountId: String, val pharmacy: Pharmacy, val createdAt: Long, val lines: List<OrderLine>,
    val shippingType: String, val shippingCost: Double, val minutes: Int, val address: UserAddress?, val note: String?,
    val authorizedPerson: String?, val method: String, val card: Card?, val installments: Int, val changeFor: Double?,
    val discount: Double, val coupon: Coupon?, var pixCode: String?,
) {
    val history = mutableListOf<Pair<String, Long>>()
    var nextStepAt = 0L
    var rating: Int? = null
    val status: String get() = history.last().first
    val subtotal: Double get() = lines.sumOf { it.price * it.quantity }
    val total: Double get() = money(subtotal + shippingCost - discount)
}

/** A donation sent with a checkout, beside the orders it placed. */
class Donation(val accountId: String, val orders: List<String>, val amount: Double, val at: Long)

class Message(val author: String, val type: String, val text: String, val at: Long, val attachments: List<Attachment>, var read: Boolean)
class Attachment(val id: String, val name: String, val contentType: String, val bytes: ByteArray)

class Ticket(
    val id: Int, val owner: String, val type: String, val subject: String, val options: List<String>,
    val orderId: String?, val name: String?, val email: String?, val createdAt: Long,
) {
    var status = "open"
    var updatedAt = createdAt
    val messages = mutableListOf<Message>()

    fun addMessage(author: String, type: String, text: String, files: List<Attachment> = emptyList(), at: Long = System.currentTimeMillis()) {
        messages += Message(author, type, text, at, files, read = type == "User")
        updatedAt = at
    }

    val unread: Int get() = messages.count { !it.read }
    val isOpen: Boolean get() = status == "open" || status == "pending"
}

// ---- helpers ----

internal fun normalize(s: String): String =
    Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase(Locale.ROOT)

internal fun matchesTerm(text: String, term: String?): Boolean =
    term.isNullOrBlank() || normalize(term).split(Regex("\\s+")).filter { it.isNotEmpty() }.all { it in text }

internal fun money(v: Double): Double = Math.round(v * 100) / 100.0

internal fun iso(ms: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT).format(Date(ms))

internal fun geoKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6371.0 * asin(sqrt(a))
}

internal const val DAY = 24 * 60 * 60_000L
