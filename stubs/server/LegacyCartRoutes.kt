// Part of the stand-in for the app's backend, the Linx events and Google geocoding (stubs/server,
// see BackendServer.kt), for running and testing the app on this machine.
// Older cart routes (/mobile/v2/shopping-cart and its smart checkout), called by the older product
// screen and checkout (ProductDetailViewModel, ShoppingCartViewModel through ShoppingCartRepositoryImpl):
// one cart of offers of any pharmacies (adding is bounded by stock and the delivery area), its
// alternatives (the same products faster, cheaper or picked up at one pharmacy, each a cart of its own),
// and the checkout of a cart: payment method (the ids the older screens know), card, change,
// installments, pickup warehouse and person, and the orders it places in the server's order list.
// Bodies are form-encoded. The cart and its alternatives are the session's; a guest's passes to the
// account that signs in on the same device.
package com.ixvavio.farmaciasapp.stubs.server

import java.net.URLDecoder
import java.util.Locale

private const val CART = "/mobile/v2/shopping-cart"
private const val CHECKOUT = "/mobile/v2/smart-checkout/shopping-cart/{id}"

/** The older screens' payment method ids, their titles and the server methods each stands for (by prefix). */
private val METHODS = listOf(
    Triple(3, "Cartão de crédito", "CREDIT"), Triple(5, "Dinheiro", "MONEY"),
    Triple(2, "Cartão de crédito na maquininha", "TERMINAL_CREDIT"), Triple(7, "Cartão de débito na maquininha", "TERMINAL_DEBIT"),
)

internal fun BackendServer.legacyCartRoutes() {
    route("POST", CART, Access.OPEN) { c ->
        val cart = LegacyCart(nextId(), c.session.key).also { legacyCarts[it.id] = it }
        mapOf("ShoppingCart" to legacyCartJson(cart, location(c)))
    }
    route("GET", "$CART/{id}", Access.OPEN) { c -> mapOf("ShoppingCart" to legacyCartJson(legacyCart(c), location(c))) }
    // Adds the quantity to the offer's line.
    route("POST", "$CART/{id}", Access.OPEN) { c ->
        val cart = legacyCart(c)
        val offer = catalog.findOffer(c.form["offer"]?.toLongOrNull() ?: 0) ?: throw HttpError(404, "Offer not found", "offer")
        val quantity = c.form["quantity"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw HttpError(400, "Quantidade inválida", "quantity")
        val line = cart.lines.firstOrNull { it.offerId == offer.id }
        if ((line?.quantity ?: 0) + quantity > offer.stock) {
            throw HttpError(422, "Quantidade indisponível", "quantity", mapOf("code" to 10002, "data" to mapOf("stock" to offer.stock.toString())))
        }
        if (!catalog.serves(catalog.pharmacy(offer.pharmacy)!!, location(c))) throw HttpError(400, "Farmácia não atende o seu endereço", "offer")
        line?.let { it.quantity += quantity } ?: run { cart.lines += CartLine(offer.id, quantity, offer.price) }
        mapOf("ShoppingCart" to legacyCartJson(cart, location(c)))
    }
    // Type 1 fastest delivery, 2 cheapest, 3 pickup at one pharmacy (shown when they exist and do better), 4 the cart itself.
    route("GET", "$CART/{id}/alternatives", Access.OPEN) { c ->
        val cart = legacyCart(c).let { legacyCarts[it.parent] ?: it }
        val loc = location(c)
        val own = LegacyTotals(packs(cart, loc))
        fun delivered(type: Int, pick: (List<Offer>) -> Offer?) = alternative(cart, type) { alt ->
            cart.lines.all { l ->
                val product = catalog.offer(l.offerId).product
                val offers = catalog.offers.filter { it.product == product && it.stock >= l.quantity && catalog.delivers(catalog.pharmacy(it.pharmacy)!!, loc) }
                pick(offers)?.also { alt.lines += CartLine(it.id, l.quantity, it.price) } != null
            }
        }
        val found = listOfNotNull(
            delivered(1) { offers -> offers.minWithOrNull(compareBy({ catalog.pharmacy(it.pharmacy)!!.shipping("DELIVERY")!!.minutes }, { it.price })) }
                ?.takeIf { LegacyTotals(packs(it, loc)).minutes < own.minutes },
            delivered(2) { offers -> offers.minByOrNull { it.price } }?.takeIf { LegacyTotals(packs(it, loc)).total < own.total },
            alternative(cart, 3) { alt ->
                pickupWarehouses(cart, loc).firstOrNull()?.also { (p, w) ->
                    alt.lines += linesAt(cart, p)!!
                    alt.shipping = "PICKUP"
                    alt.warehouse = w.id
                } != null
            },
            cart,
        )
        mapOf("ShoppingCartAlternatives" to found.map { alternativeJson(it, loc) })
    }

    route("POST", "$CHECKOUT/start", Access.USER) { c -> checkoutJson(legacyCart(c), c) }
    route("GET", "$CHECKOUT/payment-methods", Access.USER) { c ->
        val cart = legacyCart(c)
        mapOf("PaymentMethods" to legacyMethods(cart, location(c)).map { methodJson(it, cart.shipping) })
    }
    route("PUT", "$CHECKOUT/payment", Access.USER) { c ->
        val cart = legacyCart(c)
        val loc = location(c)
        val id = c.form["method"]?.toIntOrNull() ?: throw HttpError(400, "method is a required field", "method")
        if (legacyMethods(cart, loc).none { it.first == id }) throw HttpError(400, "Forma de pagamento indisponível", "method")
        val card = c.form["user_credit_card"]?.let { n -> c.user.cards.firstOrNull { it.id == "card-$n" } ?: throw HttpError(400, "Cartão inválido", "user_credit_card") }
        val change = c.form["change_for"]?.toIntOrNull()
        if (id == 5 && change != null && change < LegacyTotals(packs(cart, loc)).total) throw HttpError(400, "Troco menor que o total do pedido", "change_for")
        val before = cart.card
        if (card != null) cart.card = card
        if (id == 3 && payment(cart, c.user, loc)?.second == null) {
            cart.card = before
            throw HttpError(400, "Cartão não aceito", "user_credit_card")
        }
        cart.method = id
        cart.changeFor = change
        checkoutJson(cart, c)
    }
    route("GET", "$CHECKOUT/installment-options", Access.USER) { c ->
        val cart = legacyCart(c)
        val rates = rates(cart, location(c))
        val chosen = rates.firstOrNull { it["quantity"] == cart.installments } ?: rates.first()
        mapOf("InstallmentOption" to mapOf("installmentValue" to chosen["value"], "installments" to chosen["quantity"],
            "total" to chosen["total_value"], "rates" to rates))
    }
    route("PUT", "$CHECKOUT/installment", Access.USER) { c ->
        val cart = legacyCart(c)
        val n = c.form["option"]?.toIntOrNull()
        if (rates(cart, location(c)).none { it["quantity"] == n }) throw HttpError(400, "Parcelamento inválido", "option")
        cart.installments = n!!
        checkoutJson(cart, c)
    }
    route("GET", "$CHECKOUT/pickup-options", Access.USER) { c ->
        val loc = location(c)
        mapOf("PickupWarehouses" to pickupWarehouses(legacyCart(c), loc).map { (p, w) -> warehouseJson(p, w, loc) })
    }
    // Picking up moves the cart's products to the warehouse's pharmacy; empty name and document: the buyer picks up.
    route("PUT", "$CHECKOUT/pickup", Access.USER) { c ->
        val cart = legacyCart(c)
        val id = c.form["warehouse_id"]?.toLongOrNull()
        val (p, w) = pickupWarehouses(cart, location(c)).firstOrNull { it.second.id == id }
            ?: throw HttpError(400, "Retirada indisponível nesta farmácia", "warehouse_id")
        val lines = linesAt(cart, p)!!
        cart.lines.clear()
        cart.lines += lines
        cart.shipping = "PICKUP"
        cart.warehouse = w.id
        cart.pickupName = c.form["name"]?.trim() ?: ""
        cart.pickupDocument = c.form["document"]?.filter(Char::isDigit) ?: ""
        checkoutJson(cart, c)
    }
    // One order per pharmacy, checked like the current checkout's; the cart and its alternatives are gone after.
    route("POST", "$CHECKOUT/proceed", Access.USER) { c ->
        val cart = legacyCart(c)
        val loc = location(c)
        val packs = packs(cart, loc)
        if (packs.isEmpty()) throw HttpError(400, "Carrinho vazio")
        payment(cart, c.user, loc) ?: throw HttpError(400, "Forma de pagamento indisponível", "method")
        if (cart.shipping == "DELIVERY" && deliveryAddress(c.user, loc) == null) throw HttpError(400, "Endereço inválido", "address")
        for (pack in packs) {
            val sh = pack.shipping ?: throw HttpError(400, "${pack.pharmacy.name} não atende este endereço", "shipping")
            pack.lines.forEach { line ->
                val stock = catalog.offer(line.offerId).stock
                if (line.quantity > stock) throw HttpError(409, "Estoque insuficiente", "items", mapOf("code" to 10002, "data" to mapOf("stock" to stock.toString())))
            }
            if (pack.subtotal < sh.minimumOrderValue) throw HttpError(400, "Pedido abaixo do valor mínimo", "items", mapOf("minimumValue" to sh.minimumOrderValue))
        }
        val placed = legacyOrders(cart, c.user, loc, place = true)
        placed.forEach { order -> order.lines.forEach { it.offer.stock -= it.quantity } }
        val root = cart.parent ?: cart.id
        legacyCarts.values.removeIf { it.id == root || it.parent == root }
        checkoutJson(cart, c, placed)
    }
}

// ---- carts ----

/** The fields of a form-encoded body. */
private val Call.form: Map<String, String>
    get() = String(body, Charsets.UTF_8).split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

private fun BackendServer.legacyCart(c: Call): LegacyCart {
    val cart = legacyCarts[c.param("id").toLongOrNull()] ?: throw HttpError(404, "Shopping cart not found")
    if (c.account != null && cart.owner == guestKey(c)) legacyCarts.values.filter { it.owner == cart.owner }.forEach { it.owner = c.session.key }
    if (cart.owner != c.session.key) throw HttpError(404, "Shopping cart not found")
    return cart
}

/** The cart's alternative of [type], kept while the cart's lines stay the same, else made anew by [fill] (false: there is none). */
private fun BackendServer.alternative(cart: LegacyCart, type: Int, fill: (LegacyCart) -> Boolean): LegacyCart? {
    val basis = cart.lines.map { it.offerId to it.quantity }
    val old = legacyCarts.values.firstOrNull { it.parent == cart.id && it.type == type }
    if (old != null && old.basis == basis) return old
    val alt = LegacyCart(old?.id ?: nextId(), cart.owner, cart.id, type).also { it.basis = basis }
    if (cart.lines.isEmpty() || !fill(alt)) return null
    return alt.also { legacyCarts[it.id] = it }
}

/** Warehouses where the whole cart can be picked up: of pharmacies offering pickup near [loc] with every product in stock, nearest first. */
private fun BackendServer.pickupWarehouses(cart: LegacyCart, loc: Location?): List<Pair<Pharmacy, Warehouse>> =
    catalog.pharmacies.filter { p -> catalog.shippings(p, loc).any { it.type == "PICKUP" } && linesAt(cart, p) != null }
        .flatMap { p -> p.warehouses.map { p to it } }
        .sortedBy { (_, w) -> loc?.let { catalog.place(w.place).let { pl -> geoKm(it.lat, it.lng, pl.lat, pl.lng) } } ?: 0.0 }

/** The cart's products from [p]'s offers, or null when it lacks one or its stock. */
private fun BackendServer.linesAt(cart: LegacyCart, p: Pharmacy): List<CartLine>? = cart.lines.map { l ->
    val product = catalog.offer(l.offerId).product
    val offer = catalog.offers.firstOrNull { it.pharmacy == p.id && it.product == product && it.stock >= l.quantity } ?: return null
    CartLine(offer.id, l.quantity, offer.price)
}

/** A pharmacy's part of a cart: its lines, subtotal, and its shipping of the cart's type at the location (null: none). */
private class LegacyPack(val pharmacy: Pharmacy, val lines: List<CartLine>, val shipping: Shipping?, val subtotal: Double) {
    val cost: Double get() = shipping?.takeIf { it.type == "DELIVERY" && (it.minimumFreeShipping <= 0 || subtotal < it.minimumFreeShipping) }?.cost ?: 0.0
}

private class LegacyTotals(packs: List<LegacyPack>) {
    val items = packs.sumOf { p -> p.lines.sumOf { it.quantity } }
    val subtotal = money(packs.sumOf { it.subtotal })
    val shipping = money(packs.sumOf { it.cost })
    val minutes = packs.maxOfOrNull { it.shipping?.minutes ?: 0 } ?: 0
    val total = money(subtotal + shipping)
}

private fun BackendServer.packs(cart: LegacyCart, loc: Location?): List<LegacyPack> =
    cart.lines.groupBy { catalog.offer(it.offerId).pharmacy }.map { (id, lines) ->
        val p = catalog.pharmacy(id)!!
        LegacyPack(p, lines, catalog.shippings(p, loc).firstOrNull { it.type == cart.shipping }, money(lines.sumOf { catalog.offer(it.offerId).price * it.quantity }))
    }

// ---- checkout ----

/** The older method ids every pharmacy of the cart takes for its shipping type. */
private fun BackendServer.legacyMethods(cart: LegacyCart, loc: Location?): List<Triple<Int, String, String>> {
    val pharmacies = packs(cart, loc).map { it.pharmacy }
    return METHODS.filter { m -> pharmacies.isNotEmpty() && pharmacies.all { serverMethod(it, cart.shipping, m.first) != null } }
}

private fun serverMethod(p: Pharmacy, type: String, id: Int): String? =
    METHODS.firstOrNull { it.first == id }?.let { m -> p.methods(type).firstOrNull { it == m.third || it.startsWith(m.third + "_") } }

/**
 * The method id and card the cart is paid with: the chosen method while every pharmacy takes it (a card one with a
 * card they accept: the chosen or the account's first), else a card, else cash, else the first; null: none.
 */
private fun BackendServer.payment(cart: LegacyCart, user: Account, loc: Location?): Pair<Int, Card?>? {
    val ids = legacyMethods(cart, loc).map { it.first }
    val pharmacies = packs(cart, loc).map { it.pharmacy }
    val card = (listOfNotNull(cart.card) + user.cards).firstOrNull { k -> pharmacies.all { k.brand in it.creditBrands } }
    val id = cart.method?.takeIf { it in ids && (it != 3 || card != null) } ?: 3.takeIf { it in ids && card != null }
        ?: 5.takeIf { it in ids } ?: ids.firstOrNull { it != 3 } ?: return null
    return id to card?.takeIf { id == 3 }
}

/** Card installments without interest, each at least R$ 10, up to the fewest the pharmacies allow. */
private fun BackendServer.rates(cart: LegacyCart, loc: Location?): List<Map<String, Any>> {
    val packs = packs(cart, loc)
    val total = LegacyTotals(packs).total
    val counts = (1..(packs.minOfOrNull { it.pharmacy.maxInstallments } ?: 1)).filter { it == 1 || total / it >= 10.0 }
    return counts.map { n -> mapOf("quantity" to n, "value" to money(total / n), "total_value" to total, "interest_value" to 0, "best_option" to (n == counts.last())) }
}

/** The account's address nearest to the location (the one the app delivers to). */
private fun deliveryAddress(user: Account, loc: Location?): UserAddress? =
    user.addresses.minByOrNull { a -> loc?.let { geoKm(it.lat, it.lng, a.lat ?: 0.0, a.lng ?: 0.0) } ?: 0.0 }

/** The cart's orders, one per pharmacy: drafts for the summary, or placed in the server's order list. */
private fun BackendServer.legacyOrders(cart: LegacyCart, user: Account, loc: Location?, place: Boolean): List<Order> {
    val (method, card) = payment(cart, user, loc) ?: (0 to null)
    val now = System.currentTimeMillis()
    return packs(cart, loc).map { pack ->
        val p = pack.pharmacy
        val lines = pack.lines.map { l -> catalog.offer(l.offerId).let { OrderLine(it, catalog.product(it.product)!!, l.quantity, it.price) } }
        val address = if (cart.shipping == "DELIVERY") deliveryAddress(user, loc) else p.warehouses.firstOrNull { it.id == cart.warehouse }?.let { w ->
            catalog.place(w.place).let { UserAddress("wh-${w.id}", p.name, it.street, it.number, it.neighborhood, it.postalCode, null, null, it.city, it.state, it.lat, it.lng) }
        }
        val person = cart.pickupName.takeIf { it.isNotBlank() }
        val change = cart.changeFor?.toDouble()?.takeIf { method == 5 }
        val name = serverMethod(p, cart.shipping, method) ?: ""
        val installments = if (method == 3) cart.installments else 1
        if (place) newOrder(user, p, lines, cart.shipping, pack.cost, address, null, person, name, card, installments, change, 0.0, null, now)
        else Order("${cart.id}-${p.id}", user.id, p, now, lines, cart.shipping, pack.cost, pack.shipping?.minutes ?: 60, address, null, person,
            name, card, installments, change, 0.0, null, null).also { it.history += course(it).first() to now }
    }
}

/** The checkout summary of the cart: its orders (the drafts, or [placed]) and totals, payment and address. */
private fun BackendServer.checkoutJson(cart: LegacyCart, c: Call, placed: List<Order>? = null): Map<String, Any?> {
    val user = c.user
    val loc = location(c)
    val totals = LegacyTotals(packs(cart, loc))
    val pay = payment(cart, user, loc)
    val orders = (placed ?: legacyOrders(cart, user, loc, place = false)).map { o ->
        val json = orderJson(o)
        @Suppress("UNCHECKED_CAST")
        if (o.shippingType != "PICKUP") json else json + mapOf(
            "warehouse" to o.pharmacy.warehouses.firstOrNull { it.id == cart.warehouse }?.let { warehouseJson(o.pharmacy, it, loc) },
            "shipping" to (json["shipping"] as Map<String, Any?>) + ("pickup" to mapOf("name" to cart.pickupName, "document" to cart.pickupDocument)),
        )
    }
    val payment = mapOf(
        "method" to pay?.let { p -> methodJson(METHODS.first { it.first == p.first }, cart.shipping) },
        "card" to pay?.second?.let { k ->
            mapOf("id" to k.id.filter(Char::isDigit).toLong(), "holder_name" to k.holderName, "last_number_part" to k.lastFour,
                "expiration_month" to k.expirationMonth, "expiration_year" to k.expirationYear,
                "provider" to mapOf("id" to 1, "title" to k.brand, "image" to "${baseUrl}images/card-${k.brand.lowercase()}.png"),
                "status" to mapOf("id" to 1, "title" to "Ativo"))
        },
        "change_for" to cart.changeFor?.takeIf { pay?.first == 5 },
        "installment" to rates(cart, loc).firstOrNull { it["quantity"] == cart.installments }?.takeIf { pay?.first == 3 },
    )
    return mapOf("CheckoutSummary" to mapOf("Orders" to orders, "SummaryInfo" to mapOf(
        "Customer" to mapOf("name" to (user.name ?: ""), "email" to user.email, "document" to user.cpf, "phone" to user.phone),
        "total_items" to totals.items, "total_items_value" to totals.subtotal, "total_shipping_value" to totals.shipping,
        "total_discount_value" to 0.0, "total_credits_value" to 0.0, "total_value" to totals.total,
        "payment" to payment, "address" to deliveryAddress(user, loc)?.let(::addressJson),
    )))
}

// ---- shapes ----

private fun BackendServer.iconJson(name: String) = "${baseUrl}images/icon-$name.png".let { mapOf("icon-class" to name, "png" to it, "svg" to it) }

private fun BackendServer.pharmacyJson(p: Pharmacy) = mapOf("id" to p.id, "name" to p.name, "picture" to image("pharmacy-${p.id}"),
    "smart_action" to mapOf("type" to "open_search", "identifier" to "pharmacyId=${p.id}"))

private fun BackendServer.methodJson(m: Triple<Int, String, String>, type: String) = mapOf(
    "id" to m.first, "title" to m.second, "icon" to iconJson(m.third.lowercase()),
    "description" to if (m.first == 3) "Pague pelo app com um cartão salvo" else if (type == "PICKUP") "Pague na retirada" else "Pague na entrega",
)

/** A pickup warehouse as PickupWarehouse and the order's Warehouse read it. */
private fun BackendServer.warehouseJson(p: Pharmacy, w: Warehouse, loc: Location?): Map<String, Any?> {
    val place = catalog.place(w.place)
    return mapOf(
        "id" to w.id, "pharmacy" to pharmacyJson(p),
        "address" to mapOf("id" to w.id, "street" to place.street, "number" to place.number, "neighborhood" to place.neighborhood,
            "zipcode" to place.postalCode,
            "city" to mapOf("id" to 1, "name" to place.city, "state" to mapOf("id" to 1, "name" to place.stateName, "code" to place.state)),
            "lat" to place.lat, "lng" to place.lng, "address" to "${place.street}, ${place.number}", "static_map" to "${baseUrl}images/map-${w.id}.png",
            "geolocation_point" to mapOf("distance_from_customer_title" to
                (loc?.let { "%.1f km".format(geoKm(it.lat, it.lng, place.lat, place.lng)) } ?: ""))),
        "hours" to (1..7).map { mapOf("weekDay" to it, "openingTime" to p.opens, "closingTime" to p.closes, "isAlwaysOpen" to p.alwaysOpen) },
        "current_weekday_hours_title" to if (p.alwaysOpen) "Aberta 24 horas" else "Hoje: ${p.opens} às ${p.closes}",
        "is_always_open" to p.alwaysOpen, "is_pickup" to true, "shipping_price" to 0.0, "shipping_type_title" to "Retirada",
        "shipping_title" to "Retire em até ${p.shipping("PICKUP")?.minutes ?: 0} minutos", "shipping_icon" to iconJson("pickup"),
    )
}

private fun BackendServer.legacyCartJson(cart: LegacyCart, loc: Location?): Map<String, Any?> {
    val packs = packs(cart, loc)
    val totals = LegacyTotals(packs)
    val items = packs.map { pack ->
        pack to pack.lines.map { l ->
            catalog.offer(l.offerId).let { o ->
                itemJson(o, l.quantity, o.price, changed = false, cut = false) + ("offer" to mapOf("id" to o.id,
                    "pharmacy" to pharmacyJson(catalog.pharmacy(o.pharmacy)!!), "price" to o.price, "price_original" to o.priceOriginal,
                    "percentage_discount" to o.discountPercent, "units_available" to o.stock))
            }
        }
    }
    val pickup = cart.shipping == "PICKUP"
    return mapOf(
        "id" to cart.id, "items" to items.flatMap { it.second },
        "packages" to items.map { (pack, list) -> mapOf("Pharmacy" to pharmacyJson(pack.pharmacy), "Items" to list) },
        "carts" to emptyList<Any>(), "allTotals" to emptyList<Any>(), "coupon" to null,
        "alternateOptionTotal" to totals.total,
        "alternateOptionShippingTitle" to when {
            pickup -> "Retire em até ${totals.minutes} minutos"
            totals.shipping > 0 -> "Entrega em até ${totals.minutes} minutos: R$ " + "%.2f".format(Locale("pt", "BR"), totals.shipping)
            else -> "Entrega grátis em até ${totals.minutes} minutos"
        },
        "alternateOptionShippingIcon" to iconJson(if (pickup) "pickup" else "delivery"),
    )
}

private fun BackendServer.alternativeJson(cart: LegacyCart, loc: Location?): Map<String, Any?> {
    val totals = LegacyTotals(packs(cart, loc))
    val (title, text) = when (cart.type) {
        1 -> "Mais rápido" to "Receba em até <b>${totals.minutes} minutos</b>"
        2 -> "Mais barato" to "As ofertas mais baratas, por <b>R$ ${"%.2f".format(Locale("pt", "BR"), totals.total)}</b>"
        3 -> "Retire na farmácia" to "Retire em <b>${packs(cart, loc).firstOrNull()?.pharmacy?.name ?: ""}</b>"
        else -> "Seu carrinho" to null
    }
    return mapOf("type" to cart.type, "title" to title, "userTitle" to title, "userSubTitle" to text,
        "ShoppingCart" to legacyCartJson(cart, loc), "icon" to iconJson(if (cart.type == 3) "pickup" else "delivery"))
}
