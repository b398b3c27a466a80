// Part of the stand-in for the app's backend, the Linx events and Google geocoding (stubs/server,
// see BackendServer.kt), for running and testing the app on this machine.
// Comparative-list routes: a user's or a guest's product lists (create, rename, delete, add and
// remove products), product autocomplete, the comparison of a list by product and by pharmacy, and
// moving a guest's lists to the account at sign-in. Routes under /public/ serve guests; the others
// need a signed-in user.
package com.ixvavio.farmaciasapp.stubs.server

internal fun BackendServer.listRoutes() {
    fun both(method: String, suffix: String, handler: (Call) -> Any?) {
        route(method, "/v1/comparative-view$suffix", Access.USER, handler)
        route(method, "/public/v1/comparative-view$suffix", Access.OPEN, handler)
    }
    route("GET", "/v1/comparative-view", Access.USER) { c -> lists.filter { it.owner == c.session.key }.map { listJson(it) } }
    both("POST", "") { c ->
        val mine = lists.count { it.owner == c.session.key }
        CompareList("cv-${nextId()}", c.session.key, "Minha lista ${mine + 1}").also { lists += it }.let { listJson(it) }
    }
    both("GET", "/detail/{id}") { c -> listJson(ownList(c)) }
    route("PUT", "/v1/comparative-view/{id}", Access.USER) { c ->
        val list = ownList(c)
        list.title = required(c.json.str("title"), "title").trim()
        listJson(list)
    }
    route("DELETE", "/v1/comparative-view/{id}", Access.USER) { c ->
        lists.remove(ownList(c))
        lists.filter { it.owner == c.session.key }.map { listJson(it) }
    }
    both("PUT", "/{id}/add") { c ->
        val list = ownList(c)
        c.json.longs("products").forEach {
            if (catalog.product(it) == null) throw HttpError(404, "Product not found", "products")
            if (it !in list.products) list.products += it
        }
        listJson(list)
    }
    both("PUT", "/{id}/remove") { c ->
        val list = ownList(c)
        list.products.removeAll(c.json.longs("products").toSet())
        listJson(list)
    }
    both("GET", "/autocomplete") { c ->
        catalog.products.filter { matchesTerm(it.words, c.q("search")) }.map { mapOf("id" to it.id, "name" to it.name) }
    }
    both("POST", "/compare-product") { c ->
        val loc = location(c)
        c.json.longs("products").mapNotNull { catalog.product(it) }.map { p ->
            val offers = comparable(c, loc).filter { it.product == p.id }
            mapOf(
                "product" to mapOf("id" to p.id, "name" to p.name, "page" to p.page, "isPurchase" to 1,
                    "brand" to mapOf("id" to catalog.brands.indexOf(p.brand) + 1L, "name" to p.brand)),
                "pharmacies" to orderStores(offers.map { catalog.pharmacy(it.pharmacy)!! }, c.q("order"), loc) { id -> offers.first { it.pharmacy == id }.price }
                    .map { store -> compareStoreJson(store, loc, offers.first { it.pharmacy == store.id }) },
            )
        }
    }
    both("POST", "/compare-pharmacy") { c ->
        val loc = location(c)
        val offers = comparable(c, loc).filter { it.product in c.json.longs("products") }
        val byPharmacy = offers.groupBy { it.pharmacy }
        orderStores(byPharmacy.keys.map { catalog.pharmacy(it)!! }, c.q("order"), loc) { id -> byPharmacy.getValue(id).sumOf { it.price } }
            .sortedByDescending { byPharmacy.getValue(it.id).size }
            .map { store ->
                mapOf("pharmacy" to storeJson(store, loc), "offers" to byPharmacy.getValue(store.id).map {
                    mapOf("offer" to resultOfferJson(it), "product" to productJson(catalog.product(it.product)!!))
                })
            }
    }
    route("POST", "/v1/comparative-view/migrate", Access.USER) { c ->
        // The guest's lists that hold products become the user's.
        lists.removeIf { it.owner == guestKey(c) && it.products.isEmpty() }
        lists.filter { it.owner == guestKey(c) }.forEach { it.owner = c.session.key }
        null
    }
}

private fun BackendServer.ownList(c: Call): CompareList =
    lists.firstOrNull { it.id == c.param("id") && it.owner == c.session.key } ?: throw HttpError(404, "List not found")

private fun BackendServer.listJson(l: CompareList) = mapOf(
    "id" to l.id, "title" to l.title, "name" to l.title, "products" to l.products,
    "productsDetail" to l.products.mapNotNull { catalog.product(it) }.map { mapOf("id" to it.id, "name" to it.name) },
)

/** In-stock offers of pharmacies serving the caller that pass the shipping and rate filters. */
private fun BackendServer.comparable(c: Call, loc: Location?): List<Offer> = catalog.offers.filter { o ->
    val shippings = catalog.shippings(catalog.pharmacy(o.pharmacy)!!, loc)
    o.stock > 0 && shippings.isNotEmpty() &&
        (c.q("shipping") == null || shippings.any { it.type.equals(c.q("shipping"), ignoreCase = true) }) &&
        (c.q("rate") == null || shippings.any { it.type == "DELIVERY" && it.cost <= (c.q("rate")!!.toDoubleOrNull() ?: 0.0) })
}

private fun BackendServer.orderStores(stores: List<Pharmacy>, order: String?, loc: Location?, price: (Long) -> Double): List<Pharmacy> {
    fun delivery(p: Pharmacy) = catalog.shippings(p, loc).firstOrNull { it.type == "DELIVERY" }
    return when (order) {
        "rate" -> stores.sortedBy { delivery(it)?.cost ?: Double.MAX_VALUE }
        "time" -> stores.sortedBy { p -> catalog.shippings(p, loc).minOf { it.minutes } }
        "ranking", "rating" -> stores.sortedByDescending { it.ranking }
        "distance" -> stores.sortedBy { catalog.distanceKm(it, loc) ?: 0.0 }
        else -> stores.sortedBy { price(it.id) }
    }
}

private fun BackendServer.compareStoreJson(p: Pharmacy, loc: Location?, offer: Offer) = mapOf(
    "id" to p.id, "name" to p.name, "page" to p.page, "distance" to catalog.distanceKm(p, loc)?.times(1000)?.toFloat(), "isOpen" to p.isOpen(),
    "shippings" to catalog.shippings(p, loc).map(::shippingJson), "minimumOrderValue" to p.shipping("DELIVERY")?.minimumOrderValue,
    "rating" to p.ranking / 20, "ranking" to p.ranking, "score" to 1,
    "coupon" to catalog.coupons.filter { it.active && it.pharmacy == p.id }.map { it.code }, "offer" to resultOfferJson(offer),
)
