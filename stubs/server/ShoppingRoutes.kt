// Part of the stand-in for the app's backend, the Linx events and Google geocoding (stubs/server,
// see BackendServer.kt), for running and testing the app on this machine.
// Shopping routes: carts per pharmacy built from offers (quantities bounded by stock, totals per
// shipping type), cart validation against stock, price and the delivery area, the cart coupon,
// payment methods per shipping type, and orders made from the carts: their status course over time,
// PIX code and picture, delivery confirmation, rating and recreating a cart from an order.
package com.ixvavio.farmaciasapp.stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale
import javax.imageio.ImageIO

private const val NO_METHODS = "Payment methods for this cart are not available"

internal fun BackendServer.shoppingRoutes() {
    route("GET", "/public/carts", Access.OPEN) { c -> cartJson(c.session) }
    route("POST", "/public/carts", Access.OPEN) { c ->
        val j = c.json
        val offer = catalog.findOffer(j.num("offerId")?.toLong() ?: 0) ?: throw HttpError(404, "Offer not found", "offerId")
        val quantity = j.num("quantity")?.toInt() ?: throw HttpError(400, "quantity is a required field", "quantity")
        if (offer.pharmacy != j.num("pharmacyId")?.toLong() || offer.product != j.num("productId")?.toLong()) {
            throw HttpError(400, "Offer does not belong to this pharmacy and product", "offerId")
        }
        val s = c.session
        val lines = s.carts[offer.pharmacy]
        if (quantity <= 0) {
            lines?.removeIf { it.offerId == offer.id }
            if (lines?.isEmpty() == true) s.carts.remove(offer.pharmacy)
            return@route cartJson(s)
        }
        if (quantity > offer.stock) throw HttpError(422, "Quantidade indisponível", "quantity", mapOf("code" to 10002, "data" to mapOf("stock" to offer.stock.toString())))
        if (lines == null) {
            val pharmacy = catalog.pharmacy(offer.pharmacy)!!
            if (!catalog.serves(pharmacy, s.location)) throw HttpError(400, "Farmácia não atende o seu endereço", "pharmacyId")
            // Several pharmacies are paid together online, so they must share an online method.
            val pharmacies = s.carts.keys.map { catalog.pharmacy(it)!! } + pharmacy
            if (pharmacies.size > 1 && pharmacies.map { it.payments.online.toSet() }.reduce { a, b -> a intersect b }.isEmpty()) {
                throw HttpError(404, NO_METHODS)
            }
        }
        val cart = s.carts.getOrPut(offer.pharmacy) { mutableListOf() }
        cart.firstOrNull { it.offerId == offer.id }?.let { it.quantity = quantity } ?: run { cart += CartLine(offer.id, quantity, offer.price) }
        cartJson(s)
    }
    route("DELETE", "/public/carts", Access.OPEN) { c ->
        c.json.longs("pharmacyIds").forEach { c.session.carts.remove(it) }
        null
    }
    route("POST", "/public/carts/validate", Access.OPEN) { c ->
        val lat = c.header("X-Client-Latitude")?.toDoubleOrNull() ?: throw HttpError(400, "location.lat is a required field")
        val lng = c.header("X-Client-Longitude")?.toDoubleOrNull() ?: throw HttpError(400, "location.lng is a required field")
        val s = c.session
        s.location = Location(lat, lng)
        // Quantities above stock are cut (forcedStockChange); changed prices show once as hasChanged.
        val cut = mutableSetOf<Long>()
        s.carts.values.flatten().forEach { line ->
            val stock = catalog.offer(line.offerId).stock
            if (stock in 1 until line.quantity) { line.quantity = stock; cut += line.offerId }
        }
        cartJson(s, cut).also { s.carts.values.flatten().forEach { it.seenPrice = catalog.offer(it.offerId).price } }
    }
    route("GET", "/public/carts/payment-methods/{shippingType}", Access.OPEN) { c -> paymentMethods(c.session, c.param("shippingType")) }

    route("POST", "/public/coupon", Access.OPEN) { c ->
        val code = c.json.obj("coupon")?.str("code")?.trim()?.uppercase()
        val coupon = catalog.coupons.firstOrNull { it.code == code && it.active } ?: throw HttpError(400, "Cupom inválido", "coupon.code")
        if ((c.account?.usedCoupons?.count { it == coupon.id } ?: 0) >= coupon.limit) throw HttpError(409, "Cupom já utilizado", "coupon.code")
        val cart = couponCart(c.session, coupon) ?: throw HttpError(400, "Cupom inválido para este carrinho", "coupon.code")
        if (subtotal(cart) < coupon.minAmount) throw HttpError(422, "Valor mínimo não atingido", "coupon.code", mapOf("minimumValue" to coupon.minAmount))
        c.session.coupon = coupon
        null
    }
    route("DELETE", "/public/coupon", Access.OPEN) { c -> c.session.coupon = null; null }
    // The coupon list: active or ended ones (isActive), of the given pharmacies or all, with the uses of the caller.
    route("GET", "/public/coupon", Access.OPEN) { c ->
        val active = c.q("isActive")?.toBoolean()
        val pharmacies = c.query["pharmacies"].orEmpty().mapNotNull { it.toLongOrNull() }
        catalog.coupons.filter { (active == null || it.active == active) && (pharmacies.isEmpty() || it.pharmacy in pharmacies) }.map {
            mapOf("id" to it.id, "title" to it.title, "description" to it.description, "rules" to it.rules, "minAmount" to it.minAmount,
                "limit" to it.limit, "discount" to it.discount, "amountUsed" to (c.account?.usedCoupons?.count { u -> u == it.id } ?: 0))
        }
    }

    route("GET", "/api/orders", Access.USER) { c ->
        orders.filter { it.accountId == c.user.id }.onEach { tick(it) }
            .filter { c.header("all") != "false" || it.status !in listOf("DELIVERED", "CANCELLED", "FAILED") }
            .sortedByDescending { it.createdAt }.map { orderJson(it) }
    }
    route("GET", "/api/orders/{orderId}", Access.USER) { c -> orderJson(userOrder(c)) }
    route("POST", "/api/orders", Access.USER) { c -> placeOrders(c) }
    route("PUT", "/api/orders/{orderId}/rating", Access.USER) { c ->
        val order = userOrder(c)
        val score = c.json.obj("rating")?.num("orderScore")?.toInt() ?: throw HttpError(400, "rating.orderScore is a required field", "rating.orderScore")
        if (score !in 0..100) throw HttpError(400, "Nota inválida", "rating.orderScore")
        if (order.status != "DELIVERED") throw HttpError(409, "Pedido ainda não entregue")
        order.rating = score
        null
    }
    route("PUT", "/api/orders/{orderId}/delivered", Access.USER) { c ->
        val order = userOrder(c)
        if (c.header("customer_id") != c.user.id) throw HttpError(403, "Forbidden", "customer_id")
        if (order.status != "DELIVERING" && order.status != "AVAILABLE") throw HttpError(409, "Pedido não está a caminho")
        moveOrder(order, "DELIVERED")
        null
    }
    route("POST", "/api/carts/recreate/{orderId}", Access.USER) { c ->
        val order = userOrder(c)
        val lines = order.lines.filter { it.offer.stock > 0 }
            .map { CartLine(it.offer.id, minOf(it.quantity, it.offer.stock), it.offer.price) }
        if (lines.isEmpty()) throw HttpError(409, "Produtos indisponíveis")
        c.session.carts[order.pharmacy.id] = lines.toMutableList()
        null
    }
}

// ---- carts ----

private fun BackendServer.subtotal(lines: List<CartLine>): Double =
    money(lines.sumOf { catalog.offer(it.offerId).let { o -> if (o.stock > 0) o.price * it.quantity else 0.0 } })

/** The cart a coupon applies to: its pharmacy's, or the largest one for a coupon of any pharmacy. */
private fun BackendServer.couponCart(s: Session, coupon: Coupon): List<CartLine>? =
    if (coupon.pharmacy != null) s.carts[coupon.pharmacy] else s.carts.values.maxByOrNull { subtotal(it) }

/** The coupon's discount on this cart, when it applies to it and the cart reaches its minimum. */
private fun BackendServer.discount(s: Session, lines: List<CartLine>): Double {
    val coupon = s.coupon ?: return 0.0
    return if (couponCart(s, coupon) === lines && subtotal(lines) >= coupon.minAmount) minOf(coupon.discount, subtotal(lines)) else 0.0
}

private fun summaryJson(sh: Shipping, subtotal: Double, discount: Double): Map<String, Any?> {
    val cost = if (sh.type == "DELIVERY" && (sh.minimumFreeShipping <= 0 || subtotal < sh.minimumFreeShipping)) sh.cost else 0.0
    return mapOf(
        "shippingType" to sh.type, "shippingCost" to cost, "minimumOrderValue" to sh.minimumOrderValue,
        "minimumFreeShipping" to sh.minimumFreeShipping,
        "shippingTime" to mapOf("minutes" to sh.minutes, "date" to iso(System.currentTimeMillis() + sh.minutes * 60_000L)),
        "subtotal" to subtotal, "total" to money(subtotal + cost - discount), "discount" to discount,
    )
}

private fun promotionJson(c: Coupon) = mapOf(
    "id" to c.id, "title" to c.title, "description" to c.description, "rules" to c.rules, "minAmount" to c.minAmount,
    "limit" to c.limit.toLong(), "discount" to c.discount, "reason" to c.title,
)

internal fun BackendServer.itemJson(o: Offer, quantity: Int, price: Double, changed: Boolean, cut: Boolean): Map<String, Any?> {
    val p = catalog.product(o.product)!!
    return mapOf(
        "hasStock" to (o.stock > 0), "forcedStockChange" to cut, "amount" to money(price * quantity), "ean" to p.ean,
        "quantity" to quantity, "productId" to p.id.toString(), "offerId" to o.id.toString(), "priceOriginal" to o.priceOriginal,
        "page" to p.page, "hasChanged" to changed, "price" to price, "origin" to o.origin, "name" to p.name, "stock" to o.stock,
        "brand" to p.brand,
    )
}

/** The session's carts with totals per shipping type the pharmacy offers at the session's location. */
internal fun BackendServer.cartJson(s: Session, cut: Set<Long> = emptySet()): Map<String, Any?> {
    s.carts.values.removeIf { it.isEmpty() }
    val carts = s.carts.map { (pharmacyId, lines) ->
        val p = catalog.pharmacy(pharmacyId)!!
        val subtotal = subtotal(lines)
        val discount = discount(s, lines)
        mapOf(
            "pharmacy" to storeJson(p, s.location),
            "products" to lines.map { l -> catalog.offer(l.offerId).let { itemJson(it, l.quantity, it.price, it.price != l.seenPrice, l.offerId in cut) } },
            "coupon" to s.coupon?.takeIf { discount > 0 }?.let(::promotionJson), "subtotal" to subtotal, "isOpen" to p.isOpen(),
            "totals" to catalog.shippings(p, s.location).map { summaryJson(it, subtotal, discount) },
        )
    }
    @Suppress("UNCHECKED_CAST")
    val allTotals = listOf("DELIVERY", "PICKUP").mapNotNull { type ->
        val totals = carts.map { cart -> (cart["totals"] as List<Map<String, Any?>>).firstOrNull { it["shippingType"] == type } }
        if (totals.isEmpty() || totals.any { it == null }) return@mapNotNull null
        fun sum(key: String) = money(totals.sumOf { it!![key] as Double })
        totals.first()!! + mapOf(
            "shippingCost" to sum("shippingCost"), "subtotal" to sum("subtotal"), "total" to sum("total"), "discount" to sum("discount"),
            "minimumOrderValue" to sum("minimumOrderValue"),
            "shippingTime" to totals.map { it!!["shippingTime"] as Map<*, *> }.maxByOrNull { it["minutes"] as Int },
        )
    }
    return mapOf("carts" to carts, "coupon" to s.coupon?.let { mapOf("code" to it.code, "id" to it.id) }, "allTotals" to allTotals)
}

/** Methods every pharmacy in the cart accepts for the shipping type, with card installments and terminal brands. */
private fun BackendServer.paymentMethods(s: Session, type: String): Map<String, Any?> {
    val pharmacies = s.carts.keys.map { catalog.pharmacy(it)!! }
    if (pharmacies.isEmpty() || pharmacies.any { it.shipping(type) == null }) throw HttpError(404, NO_METHODS)
    val methods = pharmacies.map { it.methods(type).toSet() }.reduce { a, b -> a intersect b }.toList()
    if (methods.isEmpty()) throw HttpError(404, NO_METHODS)
    @Suppress("UNCHECKED_CAST")
    val total = (cartJson(s)["allTotals"] as List<Map<String, Any?>>).firstOrNull { it["shippingType"] == type }?.get("total") as Double? ?: 0.0
    val maxInstallments = pharmacies.minOf { it.maxInstallments }
    val brands = pharmacies.map { it.creditBrands.toSet() }.reduce { a, b -> a intersect b }
    val installments = (1..maxInstallments).filter { it == 1 || total / it >= 10.0 }.map {
        mapOf("installmentValue" to money(total / it), "installments" to it, "total" to total)
    }
    val credit: Map<String, Any> = if ("CREDIT" in methods) brands.associate { "CREDIT_$it" to installments } else emptyMap()
    val options = mapOf(
        "CREDIT" to credit, "PIX" to emptyMap<String, Any>(),
        "TERMINAL_DEBIT" to methods.filter { it.startsWith("TERMINAL_DEBIT") },
        "TERMINAL_CREDIT" to methods.filter { it.startsWith("TERMINAL_CREDIT") },
    )
    return mapOf("methods" to methods, "options" to options)
}

// ---- orders ----

private fun BackendServer.userOrder(c: Call): Order =
    orders.firstOrNull { it.id == c.param("orderId") && it.accountId == c.user.id }?.also { tick(it) } ?: throw HttpError(404, "Order not found")

/** One order per pharmacy cart, after checking address, payment, card, delivery area, stock and minimum value. */
private fun BackendServer.placeOrders(c: Call): Map<String, Any?> {
    val s = c.session
    val user = c.user
    val j = c.json
    if (s.carts.isEmpty()) throw HttpError(400, "Carrinho vazio")
    val shipping = j.obj("shipping")
    val type = shipping?.str("type") ?: "DELIVERY"
    val payment = j.obj("payment") ?: throw HttpError(400, "payment is a required field", "payment")
    // A card payment names its provider key (CREDIT_VISA, from the payment options); it is CREDIT.
    val method = required(payment.str("method"), "payment.method").let { if (it.startsWith("CREDIT_") && payment.str("cardId") != null) "CREDIT" else it }
    val address = if (type == "DELIVERY") user.addresses.firstOrNull { it.id == j.str("addressId") }
        ?: throw HttpError(400, "Endereço inválido", "addressId") else null
    val loc = address?.let { Location(it.lat ?: 0.0, it.lng ?: 0.0) } ?: s.location
    val pharmacies = s.carts.keys.map { catalog.pharmacy(it)!! }
    if (pharmacies.any { method !in it.methods(type) }) throw HttpError(400, "Forma de pagamento indisponível", "payment.method")
    val card = payment.str("cardId")?.let { id -> user.cards.firstOrNull { it.id == id } ?: throw HttpError(400, "Cartão inválido", "payment.cardId") }
    if (method == "CREDIT" && (card == null || pharmacies.any { card.brand !in it.creditBrands })) throw HttpError(400, "Cartão não aceito", "payment.cardId")
    val installments = payment.num("installments")?.toInt() ?: 1
    if (installments !in 1..pharmacies.minOf { it.maxInstallments }) throw HttpError(400, "Parcelamento inválido", "payment.installments")
    for (p in pharmacies) {
        val sh = catalog.shippings(p, loc).firstOrNull { it.type == type } ?: throw HttpError(400, "${p.name} não atende este endereço", "shipping.type")
        s.carts.getValue(p.id).forEach { line ->
            val stock = catalog.offer(line.offerId).stock
            if (line.quantity > stock) throw HttpError(409, "Estoque insuficiente", "items", mapOf("code" to 10002, "data" to mapOf("stock" to stock.toString())))
        }
        if (subtotal(s.carts.getValue(p.id)) < sh.minimumOrderValue) {
            throw HttpError(400, "Pedido abaixo do valor mínimo", "items", mapOf("minimumValue" to sh.minimumOrderValue))
        }
    }
    val created = pharmacies.map { p ->
        val lines = s.carts.getValue(p.id)
        @Suppress("UNCHECKED_CAST")
        val summary = (cartJson(s)["carts"] as List<Map<String, Any?>>).first { (it["pharmacy"] as Map<*, *>)["id"] == p.id }
            .let { (it["totals"] as List<Map<String, Any?>>).first { t -> t["shippingType"] == type } }
        val discount = summary["discount"] as Double
        val order = newOrder(user, p, lines.map { OrderLine(catalog.offer(it.offerId), catalog.product(catalog.offer(it.offerId).product)!!, it.quantity, catalog.offer(it.offerId).price) },
            type, summary["shippingCost"] as Double, address, shipping?.str("note"), shipping?.str("authorizedPerson"), method, card, installments,
            payment.num("changeFor"), discount, s.coupon?.takeIf { discount > 0 }, System.currentTimeMillis())
        order.lines.forEach { it.offer.stock -= it.quantity }
        order.coupon?.let { user.usedCoupons += it.id }
        order
    }
    // The donation chosen at payment is one per checkout, whatever the number of orders placed.
    j.num("donate")?.let { donations += Donation(user.id, created.map { o -> o.id }, it, System.currentTimeMillis()) }
    s.carts.clear()
    s.coupon = null
    val pix = if (method == "PIX") {
        val code = pixCode(created.sumOf { it.total }, "PED" + created.first().id)
        created.forEach { it.pixCode = code }
        mapOf("qrContent" to code, "qrImage" to qrPicture(code), "expiration" to 600, "expiresIn" to iso(System.currentTimeMillis() + 600_000))
    } else null
    return mapOf("orders" to created.map { it.id }, "pix" to pix)
}

internal fun BackendServer.newOrder(
    user: Account, p: Pharmacy, lines: List<OrderLine>, type: String, cost: Double, address: UserAddress?, note: String?,
    person: String?, method: String, card: Card?, installments: Int, changeFor: Double?, discount: Double, coupon: Coupon?, at: Long,
): Order {
    val minutes = p.shipping(type)?.minutes ?: 60
    val order = Order(nextId().toString(), user.id, p, at, lines, type, cost, minutes, address, note, person, method, card,
        installments, changeFor, discount, coupon, null)
    order.history += course(order).first() to at
    order.nextStepAt = at + orderStepMillis
    orders += order
    return order
}

/** Orders the account already had: delivered, unrated, at the seeded time. */
internal fun BackendServer.seedOrder(a: Account, so: SeedOrder, at: Long) {
    val p = catalog.pharmacy(so.pharmacy)!!
    val lines = so.items.map { (id, qty) -> catalog.offer(id.toLong()).let { OrderLine(it, catalog.product(it.product)!!, qty, it.price) } }
    val subtotal = lines.sumOf { it.price * it.quantity }
    val cost = p.shipping(so.shipping)!!.let { if (it.type == "DELIVERY" && subtotal < it.minimumFreeShipping) it.cost else 0.0 }
    val order = newOrder(a, p, lines, so.shipping, cost, a.addresses.getOrNull(so.address), null, null, so.payment,
        if (so.payment == "CREDIT") a.cards.firstOrNull() else null, 1, null, 0.0, null, at)
    course(order).drop(1).forEachIndexed { i, status -> order.history += status to at + (i + 1) * 20 * 60_000L }
}

internal fun course(o: Order): List<String> = listOf(
    if (o.method == "PIX") "WAITING_PAYMENT" else "RECEIVED", "WAITING_CONFIRMATION", "CONFIRMED",
    if (o.shippingType == "DELIVERY") "DELIVERING" else "AVAILABLE", "DELIVERED",
)

internal fun nextStatus(o: Order): String? = course(o).let { c -> c.indexOf(o.status).takeIf { it in 0 until c.size - 1 }?.let { c[it + 1] } }

internal fun BackendServer.moveOrder(o: Order, status: String) {
    o.history += status to System.currentTimeMillis()
    o.nextStepAt = System.currentTimeMillis() + orderStepMillis
}

/** Advances the order by the steps whose time has come. */
internal fun BackendServer.tick(o: Order) {
    while (orderStepMillis > 0 && o.nextStepAt <= System.currentTimeMillis()) {
        val next = nextStatus(o) ?: return
        o.history += next to o.nextStepAt
        o.nextStepAt += orderStepMillis
    }
}

internal fun BackendServer.orderJson(o: Order): Map<String, Any?> {
    val user = accounts.first { it.id == o.accountId }
    val place = catalog.place(o.pharmacy.warehouses.first().place)
    val address = o.address?.let(::addressJson) ?: mapOf("id" to "wh-${o.pharmacy.warehouses.first().id}", "title" to o.pharmacy.name,
        "street" to place.street, "number" to place.number, "neighborhood" to place.neighborhood, "postalCode" to place.postalCode,
        "city" to place.city, "state" to place.state, "lat" to place.lat, "long" to place.lng)
    val statuses = o.history.map { (status, at) -> mapOf("status" to status, "origin" to "system", "updatedAt" to iso(at)) }
    val paid = when (o.status) { "WAITING_PAYMENT", "RECEIVED" -> "PENDING"; "FAILED", "CANCELLED" -> "FAILED"; else -> "APPROVED" }
    return mapOf(
        "id" to o.id, "createdAt" to iso(o.createdAt), "total" to o.total, "amount" to money(o.subtotal),
        "coupon" to o.coupon?.let { mapOf("reason" to it.title, "discount" to o.discount, "coupon" to promotionJson(it), "code" to it.code, "pharmacyId" to o.pharmacy.id) },
        "pharmacy" to storeJson(o.pharmacy, null), "status" to statuses.last(), "statusHistory" to statuses,
        "items" to o.lines.map { itemJson(it.offer, it.quantity, it.price, changed = false, cut = false) },
        "customer" to userJson(user),
        "shipping" to mapOf("type" to o.shippingType, "cost" to o.shippingCost, "expectedShippingDate" to iso(o.createdAt + o.minutes * 60_000L),
            "address" to address, "note" to o.note, "authorizedPerson" to o.authorizedPerson),
        "payment" to mapOf("id" to "pay-${o.id}", "updatedAt" to iso(o.history.last().second), "method" to o.method, "amount" to o.total,
            "cardId" to (o.card?.id ?: ""), "lastCardNumber" to (o.card?.lastFour ?: ""), "installments" to o.installments,
            "changeFor" to o.changeFor, "result" to mapOf("status" to paid), "pixCode" to o.pixCode),
        "rating" to o.rating?.let { mapOf("orderScore" to it) },
    )
}

// ---- PIX ----

/** A PIX "copia e cola" code (EMV BR Code) for the amount, ending in its CRC16. */
private fun pixCode(amount: Double, txid: String): String {
    fun field(id: String, value: String) = id + "%02d".format(value.length) + value
    val payload = field("00", "01") + field("26", field("00", "br.gov.bcb.pix") + field("01", "pix@farmacias.example")) +
        field("52", "0000") + field("53", "986") + field("54", "%.2f".format(Locale.ROOT, amount)) + field("58", "BR") +
        field("59", "FARMACIAS MARKETPLACE") + field("60", "SAO PAULO") + field("62", field("05", txid.take(25))) + "6304"
    var crc = 0xFFFF
    for (b in payload.toByteArray()) {
        crc = crc xor ((b.toInt() and 0xff) shl 8)
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        crc = crc and 0xFFFF
    }
    return payload + "%04X".format(crc)
}

/** A QR-like PNG (data URL) drawn from the code: finder squares and modules from its hash (not scannable). */
private fun qrPicture(code: String): String {
    val n = 25
    val scale = 8
    val bits = (0 until 3).flatMap { MessageDigest.getInstance("SHA-256").digest((code + it).toByteArray()).toList() }
        .flatMap { b -> (0 until 8).map { (b.toInt() shr it) and 1 == 1 } }
    val image = BufferedImage((n + 8) * scale, (n + 8) * scale, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color.WHITE
    g.fillRect(0, 0, image.width, image.height)
    g.color = Color.BLACK
    fun finder(x: Int, y: Int, ox: Int, oy: Int): Boolean? {
        val dx = x - ox
        val dy = y - oy
        if (dx !in -1..7 || dy !in -1..7) return null
        val ring = maxOf(kotlin.math.abs(dx - 3), kotlin.math.abs(dy - 3))
        return ring == 3 || ring <= 1
    }
    for (y in 0 until n) for (x in 0 until n) {
        // Unlike a real QR Code, only the three 7×7 finder squares, their one-module light
        // separators and the four-module quiet zone follow the QR layout here. The timing lines,
        // the alignment square a 25×25 symbol carries, the format bits and the error-correcting
        // data are all missing. Every other module is a bit from SHA-256 hashes of the code with
        // 0, 1 and 2 appended, so the picture cannot be read back.
        val dark = finder(x, y, 0, 0) ?: finder(x, y, n - 7, 0) ?: finder(x, y, 0, n - 7) ?: bits[(y * n + x) % bits.size]
        if (dark) g.fillRect((x + 4) * scale, (y + 4) * scale, scale, scale)
    }
    g.dispose()
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
}
