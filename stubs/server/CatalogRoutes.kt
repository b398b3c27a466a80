// Part of the stand-in for the app's backend, the Linx events and Google geocoding (stubs/server,
// see BackendServer.kt), for running and testing the app on this machine.
// Catalog routes: search of offers and pharmacies with filters, sort and paging, autocomplete,
// related offers, the older product detail (/mobile/v2/search/product-offer), landing and slug pages,
// pharmacy details, favourites, content pages and settings;
// also the server status, images, Google's geocoding over the seeded places and the Linx events and
// clicks it records.
package com.ixvavio.farmaciasapp.stubs.server

import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Calendar
import javax.imageio.ImageIO

internal fun BackendServer.catalogRoutes() {
    route("GET", "/status", Access.AUTH) { Raw(200, "text/plain; charset=utf-8", "OK".toByteArray()) }
    route("GET", "/images/{name}", Access.AUTH) { c -> Raw(200, "image/png", png(c.param("name"))) }
    route("GET", "/content/{name}", Access.AUTH) { c ->
        val text = seed.content[c.param("name")] ?: throw HttpError(404, "Page not found")
        Raw(200, "text/html; charset=utf-8", "<html><body>$text</body></html>".toByteArray())
    }
    route("GET", "/public/v1/content/{name}", Access.AUTH) { c ->
        mapOf("text" to (seed.content[c.param("name")] ?: throw HttpError(404, "Page not found")), "updatedAt" to iso(STARTED))
    }
    route("GET", "/mobile/v2/app/settings", Access.AUTH) {
        mapOf("Settings" to seed.settings.mapValues { it.value.replace("{baseUrl}", baseUrl) })
    }

    route("GET", "/v2/search/offer", Access.OPEN) { c ->
        val loc = location(c)
        val groups = c.query.mapValues { it.value.first() }
        val productId = c.q("productId")?.toLong()
        val pharmacyId = c.q("pharmacyId")?.toLong()
        val found = catalog.offers.filter { o ->
            val p = catalog.product(o.product)!!
            o.stock > 0 && matchesTerm(p.words, c.q("search")) &&
                (productId == null || o.product == productId) && (pharmacyId == null || o.pharmacy == pharmacyId) &&
                (groups["category"] == null || p.category == groups["category"]) &&
                (groups["brand"] == null || normalize(p.brand) == normalize(groups.getValue("brand"))) &&
                (c.q("activePrinciple") == null || catalog.principles.indexOf(p.activePrinciple) + 1 == c.q("activePrinciple")?.toInt()) &&
                (c.q("therapeuticClass") == null || catalog.classes.indexOf(p.therapeuticClass) + 1 == c.q("therapeuticClass")?.toInt())
        }
        offersPage(c, filterOffers(found, c, loc), loc)
    }
    route("GET", "/v1/search/offer/related", Access.OPEN) { c ->
        val loc = location(c)
        val product = catalog.product(c.q("productId")?.toLong() ?: 0)
        val pharmacyId = c.q("pharmacyId")?.toLong()?.takeIf { it != 0L }
        val found = catalog.offers.filter { o ->
            val p = catalog.product(o.product)!!
            product != null && o.stock > 0 && p.id != product.id && (pharmacyId == null || o.pharmacy == pharmacyId) &&
                (p.category == product.category || (p.activePrinciple != null && p.activePrinciple == product.activePrinciple) ||
                    (p.therapeuticClass != null && p.therapeuticClass == product.therapeuticClass))
        }
        offersPage(c, sortOffers(found, c.q("order"), loc, product?.id ?: 0), loc)
    }
    route("GET", "/v1/search/offer-pharmacy/autocomplete", Access.OPEN) { c ->
        val term = normalize(c.q("search") ?: "")
        val pharmacyId = c.q("pharmacyId")?.toLong()
        fun score(text: String) = normalize(text).let { if (it.startsWith(term)) 1.0 else if (term in it) 0.5 else 0.0 }
        val products = catalog.products.filter { p -> catalog.offers.any { it.product == p.id && (pharmacyId == null || it.pharmacy == pharmacyId) } }
            .map { mapOf("term" to it.name, "type" to "offer", "score" to maxOf(score(it.name), score(it.brand) * 0.8)) }
        val stores = if (pharmacyId != null) emptyList() else catalog.pharmacies.filter { catalog.serves(it, location(c)) }
            .map { mapOf("term" to it.name, "type" to "pharmacy", "score" to score(it.name)) }
        (products + stores).filter { (it["score"] as Double) > 0 }.sortedByDescending { it["score"] as Double }.take(10)
    }
    route("GET", "/v1/search/pharmacy", Access.OPEN) { c ->
        val loc = location(c)
        val found = catalog.pharmacies.filter { catalog.serves(it, loc) && matchesTerm(normalize(it.name), c.q("search")) }
            .filter { p -> shippingFilter(c.q("shipping"), c.q("rate"), catalog.shippings(p, loc)) }
        val sorted = when (c.q("order")) {
            "time" -> found.sortedBy { p -> catalog.shippings(p, loc).minOf { it.minutes } }
            "rate" -> found.sortedBy { p -> catalog.shippings(p, loc).firstOrNull { it.type == "DELIVERY" }?.cost ?: Double.MAX_VALUE }
            "distance" -> found.sortedBy { catalog.distanceKm(it, loc) ?: 0.0 }
            else -> found.sortedByDescending { it.ranking }
        }
        mapOf("pharmacies" to sorted.map { storeJson(it, loc) }, "total" to sorted.size)
    }
    route("GET", "/v1/search/pharmacy/detail/{id}", Access.OPEN) { c -> storeJson(pharmacyOr404(c.param("id")), location(c)) }
    route("GET", "/mobile/v2/pharmacy/{id}/details", Access.OPEN) { c ->
        val p = pharmacyOr404(c.param("id"))
        mapOf("Pharmacy" to storeJson(p, location(c)) + pharmacyDetailsJson(p))
    }

    route("GET", "/mobile/v2/search/product-offer/{type}/{productId}/details", Access.OPEN) { c ->
        val p = catalog.product(c.param("productId").toLongOrNull() ?: 0) ?: throw HttpError(404, "Product not found")
        mapOf("ProductOffer" to offerProductJson(p, c.param("type"), location(c), c.q("pharmacy_id")?.toLongOrNull()))
    }
    route("GET", "/mobile/v2/search/product-offer/{type}/{productId}/related", Access.OPEN) { c ->
        // The older product screen's related products: same rule as /v1/search/offer/related, as products with their offers
        val loc = location(c)
        val product = catalog.product(c.param("productId").toLongOrNull() ?: 0) ?: throw HttpError(404, "Product not found")
        val pharmacyId = c.q("pharmacy_id")?.toLongOrNull()
        val related = catalog.products.filter { p ->
            p.id != product.id && catalog.offers.any { it.product == p.id && it.stock > 0 && (pharmacyId == null || it.pharmacy == pharmacyId) } &&
                (p.category == product.category || (p.activePrinciple != null && p.activePrinciple == product.activePrinciple) ||
                    (p.therapeuticClass != null && p.therapeuticClass == product.therapeuticClass))
        }
        mapOf("Offers" to mapOf("data" to related.map { offerProductJson(it, c.param("type"), loc, pharmacyId) }))
    }

    route("GET", "/v1/home", Access.OPEN) { c -> pageJson(c, "home", null) }
    route("GET", "/v1/search/page/{slug}", Access.OPEN) { c -> pageJson(c, c.param("slug"), c.q("pharmacyId")?.toLong()) }

    route("GET", "/v1/favorites", Access.USER) { c -> favoritesJson(c.user) }
    route("POST", "/v1/favorites/item", Access.USER) { c -> changeFavorite(c, "itemId", true) }
    route("DELETE", "/v1/favorites/item", Access.USER) { c -> changeFavorite(c, "itemId", false) }
    route("POST", "/v1/favorites/pharmacy", Access.USER) { c -> changeFavorite(c, "pharmacyId", true) }
    route("DELETE", "/v1/favorites/pharmacy", Access.USER) { c -> changeFavorite(c, "pharmacyId", false) }
    route("GET", "/v1/favorites/item/detail", Access.USER) { c ->
        val items = c.user.favoriteItems.toList()
        mapOf("id" to "favorites", "title" to "Meus favoritos", "products" to items,
            "productsDetail" to items.mapNotNull { catalog.product(it) }.map { mapOf("id" to it.id, "name" to it.name) })
    }

    // The three Google routes ignore the key parameter and other Google parameters such as
    // language, region and result_type. Google answers REQUEST_DENIED without a valid key; here
    // every call is answered from the seeded places.
    route("GET", "/maps/api/geocode/json", Access.AUTH) { c -> geocode(c) }
    route("GET", "/maps/api/place/autocomplete/json", Access.AUTH) { c -> placePredictions(c) }
    route("GET", "/maps/api/place/details/json", Access.AUTH) { c -> placeDetails(c) }
    route("POST", "/v7/events/views/{name}", Access.AUTH) { c -> record(c.param("name"), c.json); null }
    route("GET", "/engage/search/v3/clicks", Access.AUTH) { c ->
        record("clicks", gson.toJsonTree(c.query.mapValues { it.value.first() }))
        null
    }
}

private val STARTED = System.currentTimeMillis()

// ---- shapes ----

/**
 * The caller's location: the X-Client-Latitude/Longitude headers, or the last one its cart was validated at, or
 * else the signed-in account's delivery address (the last one the app sent).
 */
internal fun location(c: Call): Location? {
    val lat = c.header("X-Client-Latitude")?.toDoubleOrNull()
    val lng = c.header("X-Client-Longitude")?.toDoubleOrNull()
    if (lat != null && lng != null) return Location(lat, lng)
    val address = c.account?.addresses?.lastOrNull { it.lat != null && it.lng != null }
    return c.session.location ?: address?.let { Location(it.lat!!, it.lng!!) }
}

internal fun BackendServer.image(name: String): Map<String, Any> {
    val url = "${baseUrl}images/$name.png"
    return mapOf("id" to name.hashCode().toLong(), "base_url" to url, "full_size_high" to url, "full_size" to url, "full_size_low" to url,
        "medium_size" to url, "medium_size_low" to url, "small_size" to url, "small_size_low" to url)
}

internal fun shippingJson(s: Shipping) = mapOf(
    "type" to s.type, "shippingCost" to s.cost, "minimumOrderValue" to s.minimumOrderValue,
    "minimumFreeShipping" to s.minimumFreeShipping,
    "physicalStockTime" to mapOf("minutes" to s.minutes, "date" to iso(System.currentTimeMillis() + s.minutes * 60_000L)),
)

internal fun BackendServer.storeJson(p: Pharmacy, loc: Location?): Map<String, Any?> {
    val shippings = catalog.shippings(p, loc)
    val place = catalog.place(p.warehouses.first().place)
    return mapOf(
        "id" to p.id, "name" to p.name, "page" to p.page, "distance" to catalog.distanceKm(p, loc)?.times(1000)?.toFloat(),
        "minimumOrderValue" to p.shipping("DELIVERY")?.minimumOrderValue, "isOpen" to p.isOpen(),
        "shippings" to shippings.map(::shippingJson), "rating" to p.ranking / 20, "ranking" to p.ranking, "cnpj" to p.cnpj,
        "address" to mapOf("address" to place.street, "cityName" to place.city, "code" to place.postalCode, "complement" to "",
            "neighborhood" to place.neighborhood, "number" to place.number, "lat" to place.lat, "lng" to place.lng),
        "pharmaceutical" to p.pharmaceutical,
        "paymentMethods" to mapOf("paymentDeliveryMethods" to p.payments.delivery, "paymentOnlineMethods" to p.payments.online,
            "paymentPickupMethods" to p.payments.pickup),
        "openingHours" to (Calendar.SUNDAY..Calendar.SATURDAY).map {
            mapOf("weekDay" to it, "openingTime" to p.opens, "closingTime" to p.closes, "isAlwaysOpen" to p.alwaysOpen)
        },
        "favorite" to false,
        "shippingsVirtual" to shippings.map {
            mapOf("type" to it.type, "shippingCost" to it.cost, "minimumOrderValue" to it.minimumOrderValue,
                "minimumFreeShipping" to it.minimumFreeShipping,
                "virtualStockTime" to mapOf("minutes" to it.minutes + 2 * 24 * 60, "date" to iso(System.currentTimeMillis() + 2 * DAY)))
        },
    )
}

internal fun BackendServer.productJson(p: Product): Map<String, Any?> = mapOf(
    "name" to p.name, "id" to p.id, "brand" to mapOf("id" to catalog.brands.indexOf(p.brand) + 1L, "name" to p.brand),
    "page" to p.page, "principalImage" to image("product-${p.id}"), "relatedImages" to listOf(image("product-${p.id}")),
    "description" to p.description, "ean" to p.ean, "specialties" to emptyList<Any>(),
    "activePrinciples" to listOfNotNull(p.activePrinciple).map { mapOf("id" to catalog.principles.indexOf(it) + 1L, "name" to it) },
    "therapeuticClasses" to listOfNotNull(p.therapeuticClass).map { mapOf("id" to catalog.classes.indexOf(it) + 1L, "name" to it) },
    "isPurchase" to if (p.prohibited) 0 else 1, "favorite" to false,
)

internal fun resultOfferJson(o: Offer) = mapOf(
    "id" to o.id, "price" to o.price, "priceOriginal" to o.priceOriginal, "available" to o.stock,
    "percentageDiscount" to o.discountPercent, "origin" to o.origin,
    "label" to if (o.discountPercent > 0) mapOf("text" to "-${o.discountPercent}%", "textColor" to "#FFFFFF", "bgColor" to "#2E7D32") else null,
)

internal fun BackendServer.searchOfferJson(o: Offer, loc: Location?, searchId: String? = null) = mapOf(
    "offer" to resultOfferJson(o),
    "product" to productJson(catalog.product(o.product)!!) +
        (if (searchId != null) mapOf("clickUrl" to "${baseUrl}engage/search/v3/clicks?trackingId=$searchId-${o.id}") else emptyMap()),
    "pharmacy" to storeJson(catalog.pharmacy(o.pharmacy)!!, loc),
)

/** The pharmacy page's fields (PharmacyFragment): company, logo, cover, payment methods, warehouses and their hours. */
private fun BackendServer.pharmacyDetailsJson(p: Pharmacy): Map<String, Any?> {
    fun address(w: Warehouse) = catalog.place(w.place).let {
        mapOf("street" to it.street, "number" to it.number, "neighborhood" to it.neighborhood, "lat" to it.lat, "lng" to it.lng,
            "city" to mapOf("id" to 1, "name" to it.city, "state" to mapOf("id" to 1, "name" to it.stateName)),
            "static_map" to "${baseUrl}images/map-${w.id}.png")
    }
    // Payment method ids as the page draws them: 1 billet, 3 credit card, 5 money, 7 debit card.
    val methods = (p.payments.online + p.payments.delivery).map {
        when {
            it == "MONEY" -> 5L to "Dinheiro"
            it == "PIX" -> 9L to "Pix"
            "DEBIT" in it -> 7L to "Cartão de débito"
            else -> 3L to "Cartão de crédito"
        }
    }.distinct()
    return mapOf(
        "name_company" to "${p.name} Ltda.", "picture" to image("pharmacy-${p.id}"),
        "cover_images" to mapOf("mobile_profile_cover" to image("cover-${p.id}")),
        "pharmaceutical_detailed" to p.pharmaceutical,
        "payment_methods" to methods.map { mapOf("id" to it.first, "title" to it.second, "has_reward" to false) },
        "address" to address(p.warehouses.first()),
        "warehouses" to p.warehouses.map { w ->
            mapOf("id" to w.id, "address" to address(w), "hours" to (1..7).map {
                mapOf("weekDay" to it, "openingTime" to p.opens, "closingTime" to p.closes, "isAlwaysOpen" to p.alwaysOpen)
            })
        },
        "smart_action" to mapOf("type" to "open_search", "identifier" to "pharmacyId=${p.id}"),
    )
}

/**
 * A product with its offers as the older product screen reads it (/mobile/v2 ProductOffer): the offers of
 * the pharmacies serving the location, [pharmacyId]'s first, else the cheapest in stock first, each with
 * its pharmacy's warehouses (stock, price, shipping options); the first offer and its nearest warehouse
 * are the selected ones.
 */
internal fun BackendServer.offerProductJson(p: Product, type: String, loc: Location?, pharmacyId: Long?): Map<String, Any?> {
    val offers = catalog.offers.filter { it.product == p.id && catalog.serves(catalog.pharmacy(it.pharmacy)!!, loc) }
        .sortedWith(compareBy({ it.pharmacy != pharmacyId }, { it.stock <= 0 }, { it.price }))
    fun icon(name: String) = "${baseUrl}images/icon-$name.png".let { mapOf("icon-class" to name, "png" to it, "svg" to it) }
    fun place(w: Warehouse) = catalog.place(w.place)
    fun transient(ph: Pharmacy, w: Warehouse) = place(w).let {
        mapOf("id" to w.id, "street" to it.street, "number" to it.number, "neighborhood" to it.neighborhood, "zipcode" to it.postalCode,
            "city" to mapOf("id" to 1, "name" to it.city, "state" to mapOf("id" to 1, "name" to it.stateName, "code" to it.state)),
            "lat" to it.lat, "lng" to it.lng, "address" to "${it.street}, ${it.number}", "static_map" to "${baseUrl}images/map-${w.id}.png",
            "geolocation_point" to mapOf("distance_from_customer_title" to
                (loc?.let { l -> "%.1f km".format(geoKm(l.lat, l.lng, it.lat, it.lng)) } ?: "")))
    }
    fun hoursTitle(ph: Pharmacy) = if (ph.alwaysOpen) "Aberta 24 horas" else "Hoje: ${ph.opens} às ${ph.closes}"
    fun pharmacy(ph: Pharmacy) = mapOf("id" to ph.id, "name" to ph.name, "picture" to image("pharmacy-${ph.id}"),
        "smart_action" to mapOf("type" to "open_search", "identifier" to "pharmacyId=${ph.id}"))
    fun title(s: Shipping) = if (s.type == "PICKUP") "Retire em até ${s.minutes} minutos" else "Em até ${s.minutes} minutos"
    fun shippingOption(s: Shipping, ph: Pharmacy, w: Warehouse): Map<String, Any?> {
        val rate = mapOf("id" to w.id, "price" to s.cost, "time" to s.minutes, "time_interval" to 30,
            "time_type" to mapOf("id" to "minutes", "title" to "minutos"), "icon" to icon(s.type.lowercase()))
        val pickup = s.type == "PICKUP"
        return mapOf("title" to if (pickup) "Retirar na loja" else "Entrega", "delivery" to !pickup, "icon" to icon(s.type.lowercase()),
            "fastest_rate" to rate, "slower_rate" to rate, "cheapest_rate" to rate,
            "address" to if (pickup) place(w).let { mapOf("id" to "${w.id}", "street" to it.street, "number" to it.number,
                "neighborhood" to it.neighborhood, "city" to it.city, "state" to it.state, "lat" to it.lat, "long" to it.lng) } else null,
            "info" to if (pickup) mapOf("id" to w.id, "pharmacy" to pharmacy(ph), "address" to transient(ph, w),
                "current_weekday_hours_title" to hoursTitle(ph)) else null)
    }
    fun warehouse(o: Offer, ph: Pharmacy, w: Warehouse): Map<String, Any?> {
        val shippings = catalog.shippings(ph, loc)
        val main = shippings.firstOrNull { it.type == "DELIVERY" } ?: shippings.first()
        return mapOf("id" to w.id, "stock" to mapOf("available" to o.stock, "price" to o.price, "price_original" to o.priceOriginal,
                "percentage_discount" to o.discountPercent),
            "shipping_options" to shippings.map { shippingOption(it, ph, w) },
            "hours" to (1..7).map { mapOf("weekDay" to it, "openingTime" to ph.opens, "closingTime" to ph.closes, "isAlwaysOpen" to ph.alwaysOpen) },
            "is_always_open" to ph.alwaysOpen, "is_pickup" to shippings.any { it.type == "PICKUP" },
            "is_store_pickup" to if (shippings.any { it.type == "PICKUP" }) 1 else 0, "address" to transient(ph, w),
            "shipping_title" to title(main), "shipping_price" to main.cost,
            "shipping_type_title" to if (main.type == "PICKUP") "Retirada" else "Entrega", "shipping_icon" to icon(main.type.lowercase()),
            "current_weekday_hours_title" to hoursTitle(ph), "pharmacy" to pharmacy(ph),
            "price_original" to o.priceOriginal, "price" to o.price, "percentage_discount" to o.discountPercent)
    }
    fun nearest(ph: Pharmacy) = ph.warehouses.sortedBy { w -> loc?.let { geoKm(it.lat, it.lng, place(w).lat, place(w).lng) } ?: 0.0 }
    val brand = mapOf("id" to catalog.brands.indexOf(p.brand) + 1L, "name" to p.brand)
    val offerJson = offers.map { o ->
        val ph = catalog.pharmacy(o.pharmacy)!!
        mapOf("id" to o.id, "product" to mapOf("id" to p.id, "name" to p.name, "title" to p.name, "type" to 1, "ean" to p.ean,
                "picture" to image("product-${p.id}"), "is_kit" to false, "brand" to brand),
            "pharmacy" to pharmacy(ph), "price_original" to o.priceOriginal, "price" to o.price, "percentage_discount" to o.discountPercent,
            "share_url" to "${baseUrl}${p.page}", "units_available" to o.stock, "units_for_checkout" to o.stock,
            "shipping_price" to catalog.shippings(ph, loc).firstOrNull { it.type == "DELIVERY" }?.cost,
            "warehouses" to nearest(ph).map { warehouse(o, ph, it) })
    }
    val first = offers.firstOrNull()?.let { catalog.pharmacy(it.pharmacy)!! }
    val firstShipping = first?.let { ph -> catalog.shippings(ph, loc).let { s -> s.firstOrNull { it.type == "DELIVERY" } ?: s.first() } }
    val allShippings = offers.flatMap { catalog.shippings(catalog.pharmacy(it.pharmacy)!!, loc) }
    fun characteristics(names: List<String>, all: List<String>) = names.map { mapOf("id" to all.indexOf(it) + 1L, "name" to it) }
    return mapOf(
        "id" to p.id, "name" to p.name, "type" to type, "ean" to p.ean, "brand" to brand, "manufacturer" to p.brand,
        "picture" to image("product-${p.id}"), "pictures" to listOf(image("product-${p.id}")), "page" to p.page, "description" to p.description,
        "cheapest_offer_price" to (offers.filter { it.stock > 0 }.minOfOrNull { it.price } ?: 0.0),
        "cheapest_shipping_cost" to (allShippings.minOfOrNull { it.cost } ?: 0.0),
        "fastest_time" to (allShippings.minOfOrNull { it.minutes } ?: 0), "slower_time" to (allShippings.maxOfOrNull { it.minutes } ?: 0),
        "offers" to offerJson,
        "therapeutic_classes" to characteristics(listOfNotNull(p.therapeuticClass), catalog.classes), "specialties" to emptyList<Any>(),
        "active_principles" to characteristics(listOfNotNull(p.activePrinciple), catalog.principles), "symptoms" to emptyList<Any>(),
        "selected_offer_id" to offers.firstOrNull()?.id, "selected_warehouse_id" to first?.let { nearest(it).first().id },
        "time_type" to "minutes", "time_icon" to icon("time"), "time_title" to firstShipping?.let(::title),
        // Medicines (with an active principle) carry a leaflet: its topics, shown in the screen
        "leaflet" to p.activePrinciple?.let {
            mapOf("content" to listOf(
                mapOf("topic" to mapOf("title" to "Para que serve", "position" to 1), "value" to p.description),
                mapOf("topic" to mapOf("title" to "Princípio ativo", "position" to 2), "value" to it)),
                "customer_leaflet_url" to null)
        },
        "smart_action" to mapOf("type" to "open_page", "identifier" to p.page),
        "shipping_icon" to firstShipping?.let { icon(it.type.lowercase()) },
        "shipping_type_title" to firstShipping?.let { if (it.type == "PICKUP") "Retirada" else "Entrega" },
        "shipping_title" to firstShipping?.let(::title), "shipping_price" to firstShipping?.cost,
        "visibilities" to mapOf("purchase_mobile" to if (p.prohibited) 0 else 1), "tags" to emptyList<Any>(),
    )
}

private fun BackendServer.pharmacyOr404(id: String): Pharmacy = catalog.pharmacy(id.toLongOrNull() ?: 0) ?: throw HttpError(404, "Pharmacy not found")

// ---- search ----

/** shipping=delivery|pickup keeps stores offering that type; rate=N keeps delivery costing at most N. */
private fun shippingFilter(shipping: String?, rate: String?, shippings: List<Shipping>): Boolean =
    (shipping == null || shippings.any { it.type.equals(shipping, ignoreCase = true) }) &&
        (rate == null || shippings.any { it.type == "DELIVERY" && it.cost <= (rate.toDoubleOrNull() ?: Double.MAX_VALUE) })

private fun BackendServer.filterOffers(found: List<Offer>, c: Call, loc: Location?): List<Offer> {
    val served = found.filter { o ->
        val p = catalog.pharmacy(o.pharmacy)!!
        catalog.serves(p, loc) && shippingFilter(c.q("shipping"), c.q("rate"), catalog.shippings(p, loc))
    }
    return sortOffers(served, c.q("order"), loc, 0)
}

private fun BackendServer.sortOffers(list: List<Offer>, order: String?, loc: Location?, seed: Long): List<Offer> {
    fun pharmacy(o: Offer) = catalog.pharmacy(o.pharmacy)!!
    return when (order) {
        "biggestPrice" -> list.sortedByDescending { it.price }
        "discount" -> list.sortedByDescending { it.discountPercent }
        "time" -> list.sortedBy { o -> catalog.shippings(pharmacy(o), loc).minOfOrNull { it.minutes } ?: Int.MAX_VALUE }
        "rate" -> list.sortedBy { o -> catalog.shippings(pharmacy(o), loc).firstOrNull { it.type == "DELIVERY" }?.cost ?: Double.MAX_VALUE }
        "distance" -> list.sortedBy { catalog.distanceKm(pharmacy(it), loc) ?: 0.0 }
        "ranking", "rating" -> list.sortedByDescending { pharmacy(it).ranking }
        "mostSell" -> list.sortedByDescending { o -> orders.sumOf { order -> order.lines.filter { it.offer === o }.sumOf { it.quantity } } }
        "rand" -> list.shuffled(java.util.Random(seed))
        else -> list.sortedBy { it.price }
    }
}

private fun BackendServer.offersPage(c: Call, list: List<Offer>, loc: Location?): Map<String, Any?> {
    val rows = c.q("rows")?.toInt() ?: 15
    val offset = c.q("offset")?.toInt() ?: 0
    val searchId = "s${nextId()}"
    return mapOf("total" to list.size, "offers" to list.drop(offset).take(rows).map { searchOfferJson(it, loc, searchId) }, "searchId" to searchId)
}

// ---- pages ----

/**
 * A seeded landing page, a product page (slug = the product's page, with the given pharmacy's offer
 * or the cheapest one) or a pharmacy page (slug = the pharmacy's page, with its offers).
 */
private fun BackendServer.pageJson(c: Call, slug: String, pharmacyId: Long?): Map<String, Any?> {
    val loc = location(c)
    seed.pages[slug]?.let { page ->
        return mapOf(
            "page" to mapOf("type" to page.str("type"), "slug" to slug, "title" to page.str("title"), "action" to page.obj("action")),
            "components" to page.getAsJsonArray("components")?.map { component(it.asJsonObject, loc, pharmacyId) },
        )
    }
    catalog.products.firstOrNull { it.page == slug }?.let { p ->
        val offer = catalog.offers.filter { it.product == p.id && (pharmacyId == null || it.pharmacy == pharmacyId) }
            .sortedWith(compareBy({ it.stock <= 0 }, { it.price })).firstOrNull()
        return mapOf(
            "page" to mapOf("type" to "product", "slug" to slug, "title" to p.name), "product" to productJson(p),
            "offer" to offer?.let(::resultOfferJson), "pharmacy" to offer?.let { storeJson(catalog.pharmacy(it.pharmacy)!!, loc) },
        )
    }
    catalog.pharmacies.firstOrNull { it.page == slug }?.let { p ->
        val inStock = catalog.offers.filter { it.pharmacy == p.id && it.stock > 0 }
        return mapOf(
            "page" to mapOf("type" to "pharmacy", "slug" to slug, "title" to p.name), "pharmacy" to storeJson(p, loc),
            "components" to listOf(
                mapOf("type" to "products", "title" to "Ofertas da loja", "offers" to inStock.filter { it.discountPercent > 0 }.map { searchOfferJson(it, loc) }),
                mapOf("type" to "products", "title" to "Todos os produtos", "offers" to inStock.sortedBy { it.price }.map { searchOfferJson(it, loc) }),
            ).filter { (it["offers"] as List<*>).isNotEmpty() },
        )
    }
    throw HttpError(404, "Page not found")
}

/** A seeded component as the app reads it: images by name become URLs, product lists become offers. */
private fun BackendServer.component(j: JsonObject, loc: Location?, pharmacyId: Long?): Map<String, Any?> {
    val offers = when {
        j.has("offerIds") -> j.longs("offerIds").mapNotNull { catalog.findOffer(it) }
        j.has("category") -> cheapestPerProduct(loc) { catalog.product(it.product)!!.category == j.str("category") }
        j.str("discounted") == "true" -> cheapestPerProduct(loc) { it.discountPercent > 0 }
        else -> null
    }?.filter { it.stock > 0 && (pharmacyId == null || it.pharmacy == pharmacyId) }
    return mapOf(
        "type" to j.str("type"), "title" to j.str("title"), "text" to j.str("text"), "subtitle" to j.str("subtitle"),
        "params" to j.str("params"), "action" to j.obj("action"), "offers" to offers?.map { searchOfferJson(it, loc) },
        "data" to j.getAsJsonArray("data")?.map { d ->
            val item = d.asJsonObject
            val url = "${baseUrl}images/${item.str("images")}.png"
            mapOf("title" to item.str("title"), "action" to item.obj("action"), "icon" to (item.str("icon") ?: ""),
                "images" to listOf("small", "medium", "large", "wide", "ultraWide", "mobile").associateWith { url })
        },
    )
}

private fun BackendServer.cheapestPerProduct(loc: Location?, keep: (Offer) -> Boolean): List<Offer> =
    catalog.offers.filter { it.stock > 0 && keep(it) && catalog.serves(catalog.pharmacy(it.pharmacy)!!, loc) }
        .groupBy { it.product }.values.map { group -> group.minByOrNull { it.price }!! }

// ---- favourites ----

private fun favoritesJson(u: Account) = mapOf("items" to u.favoriteItems.toList(), "pharmacies" to u.favoritePharmacies.toList())

private fun BackendServer.changeFavorite(c: Call, key: String, add: Boolean): Any {
    val id = c.json.num(key)?.toLong() ?: throw HttpError(400, "$key is a required field", key)
    val set = if (key == "itemId") c.user.favoriteItems else c.user.favoritePharmacies
    val known = if (key == "itemId") catalog.product(id) != null else catalog.pharmacy(id) != null
    if (!known) throw HttpError(404, "Not found", key)
    if (add) set += id else set -= id
    return favoritesJson(c.user)
}

// ---- geocoding ----

/** latlng: the nearest seeded place within 10 km; address: places whose text holds the words; place_id: that place. */
private fun BackendServer.geocode(c: Call): Map<String, Any> {
    // If latlng is sent, it decides the result, then place_id, then address. With none of the
    // three the answer is ZERO_RESULTS with an empty list, where Google gives INVALID_REQUEST for
    // a missing query.
    val places = when {
        c.q("latlng") != null -> {
            val (lat, lng) = c.q("latlng")!!.split(",").map { it.trim().toDouble() }
            // Reverse geocoding here gives at most one result: the nearest seeded place by geoKm,
            // and only if it lies within 10 km, else ZERO_RESULTS. Google usually returns several
            // results of different types (street address, route, neighbourhood, city) for a point.
            // For example, a point 12 km from every seeded place gets ZERO_RESULTS here.
            catalog.places.minByOrNull { geoKm(lat, lng, it.lat, it.lng) }?.takeIf { geoKm(lat, lng, it.lat, it.lng) <= 10.0 }
                ?.let { listOf(it) } ?: emptyList()
        }
        // A place_id finds only a seeded place whose id equals it exactly; any other id gives
        // ZERO_RESULTS.
        c.q("place_id") != null -> catalog.places.filter { it.id == c.q("place_id") }
        else -> c.q("address")?.let { address -> catalog.places.filter { matchesTerm(normalize(it.text + " " + it.stateName), address) } } ?: emptyList()
    }
    // Every result has the same fixed list of address components, and the country is always
    // Brasil/BR. Google's results also carry types, geometry.location_type and geometry.viewport,
    // which are absent here.
    return mapOf("status" to if (places.isEmpty()) "ZERO_RESULTS" else "OK", "results" to places.map { p ->
        fun part(long: String, short: String, vararg types: String) = mapOf("long_name" to long, "short_name" to short, "types" to types.toList())
        mapOf(
            "place_id" to p.id, "formatted_address" to p.text,
            "geometry" to mapOf("location" to mapOf("lat" to p.lat, "lng" to p.lng)),
            "address_components" to listOf(
                part(p.number, p.number, "street_number"), part(p.street, p.street, "route"),
                part(p.neighborhood, p.neighborhood, "sublocality_level_1", "sublocality", "political"),
                part(p.city, p.city, "administrative_area_level_2", "political"),
                part(p.stateName, p.state, "administrative_area_level_1", "political"),
                part("Brasil", "BR", "country", "political"), part(p.postalCode, p.postalCode, "postal_code"),
            ),
        )
    })
}

/** Places autocomplete (for the Places stand-in): seeded places whose text holds the words of input. */
private fun BackendServer.placePredictions(c: Call): Map<String, Any> {
    // Predictions come from word matching over each seeded place's text plus its state name. They
    // lack the matched_substrings, terms and types fields that Google's predictions carry.
    // Parameters such as components, location, radius or sessiontoken have no effect here.
    val places = catalog.places.filter { matchesTerm(normalize(it.text + " " + it.stateName), c.q("input") ?: "") }
    return mapOf("status" to if (places.isEmpty()) "ZERO_RESULTS" else "OK", "predictions" to places.map { p ->
        mapOf("place_id" to p.id, "description" to p.text,
            "structured_formatting" to mapOf("main_text" to "${p.street}, ${p.number}", "secondary_text" to "${p.neighborhood}, ${p.city} - ${p.state}"))
    })
}

/** Places details: one seeded place, in the geocoder's result shape plus its name. */
private fun BackendServer.placeDetails(c: Call): Map<String, Any> {
    // Details are found through geocode, so a latlng or address parameter also finds a place here,
    // and latlng wins over place_id. Google's Place Details needs place_id and answers
    // INVALID_REQUEST without it; here a call with none of them gets NOT_FOUND.
    val result = (geocode(c)["results"] as List<*>).firstOrNull() as Map<*, *>? ?: return mapOf("status" to "NOT_FOUND")
    // The name is a copy of the formatted address, not the place's own name as Google gives it.
    // The fields parameter does not narrow the result, unlike Google, where it picks the returned
    // fields.
    return mapOf("status" to "OK", "result" to result + ("name" to result["formatted_address"]))
}

// ---- images ----

/** A small solid PNG whose colour follows the name, standing in for product and banner art. */
private fun png(name: String): ByteArray {
    val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xff) / 255f, 0.5f, 0.85f))
    g.fillRect(0, 0, 16, 16)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
