// Part of the stand-in for the app's backend, the Linx events and Google geocoding (stubs/server,
// see BackendServer.kt), for running and testing the app on this machine.
// Account routes: sign-in by e-mail code, by Google/Facebook tokens and by e-mail and password (the older
// sign-in), access/refresh tokens, devices, the account and its phone validation by SMS code, addresses,
// cards, notifications and badges.
// Also loads the seeded accounts.
//
// Social sign-in: the token given by the sign-in stand-ins names an e-mail, read from (1) the
// "email" claim of a JWT-shaped token (header.payload.signature, payload in base64url JSON), or
// (2) the token text itself when it holds an "@" (after any "google:"/"facebook:" prefix); any other
// token maps to "<provider>-<hash of token>@social.example". The account with that e-mail signs in,
// or is created.
package com.ixvavio.farmaciasapp.stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale

/**
 * Registers the account handlers on the BackendServer, each with a method, a path and an access
 * level; a handler's return value forms the answer (null for none), and bad input is rejected by
 * throwing HttpError with a status, a message and a field name. The handlers share the server's
 * account list and its token, refresh-token and e-mail-code maps: issueTokens stores a linked
 * access/refresh pair, a refresh removes both before issuing a new pair, and signing a device out
 * drops them. loadSeedState takes seeded addresses from catalog places and passes seeded cards
 * through newCard, so each seeded card must meet its brand, length, Luhn and expiry checks.
 */
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private const val SMS_LIMIT = 3
private const val CODE_FAILURES = 5

internal fun JsonObject.str(key: String): String? =
    get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
internal fun JsonObject.num(key: String): Double? = str(key)?.toDoubleOrNull()
internal fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
internal fun JsonObject.longs(key: String): List<Long> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { runCatching { it.asLong }.getOrNull() } ?: emptyList()
internal fun JsonObject.strs(key: String): List<String> =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { if (it.isJsonNull) "" else it.asString } ?: emptyList()

internal fun required(value: String?, parameter: String): String =
    value?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "$parameter is a required field", parameter)

internal fun BackendServer.accountRoutes() {
    route("POST", "/public/auth/email", Access.AUTH) { c ->
        val email = required(c.json.str("email"), "email").trim().lowercase()
        if (!EMAIL.matches(email)) throw HttpError(400, "E-mail inválido", "email")
        val code = newCode(6)
        emailCodes[email] = OneTimeCode(code, System.currentTimeMillis() + 10 * 60_000)
        sendCode(email, "Seu código de acesso", code)
        null
    }
    route("POST", "/public/auth/otp", Access.AUTH) { c ->
        val email = required(c.json.str("email"), "email").trim().lowercase()
        val entry = emailCodes[email]
        if (entry == null || entry.expiresAt < System.currentTimeMillis()) throw HttpError(400, "Código expirado", "otp")
        if (entry.code != c.json.str("otp")?.trim()) {
            if (++entry.failures >= CODE_FAILURES) emailCodes.remove(email)
            throw HttpError(400, "Código inválido", "otp")
        }
        emailCodes.remove(email)
        issueTokens(accounts.firstOrNull { it.email == email } ?: createAccount(email, null), c)
    }
    route("POST", "/public/auth/social/google", Access.AUTH) { c -> socialLogin("google", c) }
    route("POST", "/public/auth/social/facebook", Access.AUTH) { c -> socialLogin("facebook", c) }
    route("POST", "/public/auth/refresh", Access.AUTH) { c ->
        // A bad refresh token is a 400, not a 401, so the app's authenticator does not retry it.
        val access = refreshTokens.remove(c.json.str("refreshToken") ?: "") ?: throw HttpError(400, "Invalid refresh token", "refreshToken")
        val old = tokens.remove(access)!!
        issueTokens(accounts.first { it.id == old.accountId }, c, old.pushToken)
    }
    route("PATCH", "/api/auth/device", Access.USER) { c ->
        val push = required(c.json.str("tokenPush"), "tokenPush")
        c.user.devices += push
        tokens[c.accessToken]?.pushToken = push
        null
    }
    route("DELETE", "/api/auth/device", Access.USER) { c ->
        // Signs this device out: its push token and its tokens are dropped.
        val info = tokens.remove(c.accessToken)
        info?.pushToken?.let { c.user.devices.remove(it) }
        info?.let { refreshTokens.remove(it.refreshToken) }
        null
    }

    route("GET", "/api/account", Access.USER) { c -> userJson(c.user) }
    route("PUT", "/api/account", Access.USER) { c -> updateAccount(c.user, c.json) }
    route("PUT", "/api/account/validate-phone", Access.USER) { c ->
        val user = c.user
        val phone = c.json.str("phone")?.filter(Char::isDigit)
        if (user.smsCode == null || phone != user.phone) throw HttpError(400, "Código inválido", "code")
        if (accounts.any { it !== user && it.phoneVerified && it.phone == phone }) throw HttpError(409, "Telefone já cadastrado em outra conta", "phone")
        if (c.json.str("code")?.trim() != user.smsCode) {
            if (++user.smsFailures >= CODE_FAILURES) throw HttpError(422, "Limite de tentativas atingido", "code")
            throw HttpError(400, "Código inválido", "code")
        }
        user.phoneVerified = true
        user.smsCode = null
        user.smsSent = 0
        user.smsFailures = 0
        userJson(user)
    }
    route("PATCH", "/api/account", Access.USER) { c ->
        c.user.status = "ACTIVE"
        c.user.removalDays = null
        userJson(c.user)
    }
    route("DELETE", "/api/account", Access.USER) { c ->
        c.user.status = "PENDING_REMOVAL"
        c.user.removalDays = 30
        mapOf("success" to true)
    }

    route("GET", "/api/addresses", Access.USER) { c -> c.user.addresses.map(::addressJson) }
    route("POST", "/api/addresses", Access.USER) { c ->
        val j = c.json
        val lat = j.num("lat") ?: throw HttpError(400, "lat is a required field", "lat")
        val lng = j.num("long") ?: throw HttpError(400, "long is a required field", "long")
        c.user.addresses += UserAddress(
            "adr-${nextId()}", j.str("title"), required(j.str("street"), "street"), j.str("number"), j.str("neighborhood"),
            j.str("postalCode"), j.str("complement"), j.str("referencePoint"), required(j.str("city"), "city"),
            required(j.str("state"), "state"), lat, lng,
        )
        c.user.addresses.map(::addressJson)
    }
    route("PUT", "/api/addresses/{id}", Access.USER) { c ->
        val address = c.user.addresses.firstOrNull { it.id == c.param("id") } ?: throw HttpError(404, "Address not found")
        val j = c.json
        if (j.has("title")) address.title = j.str("title")
        if (j.has("postalCode")) address.postalCode = j.str("postalCode")
        if (j.has("number")) address.number = j.str("number")
        if (j.has("complement")) address.complement = j.str("complement")
        if (j.has("referencePoint")) address.referencePoint = j.str("referencePoint")
        c.user.addresses.map(::addressJson)
    }
    route("DELETE", "/api/addresses/{id}", Access.USER) { c ->
        if (!c.user.addresses.removeIf { it.id == c.param("id") }) throw HttpError(404, "Address not found")
        c.user.addresses.map(::addressJson)
    }

    route("GET", "/api/cards", Access.USER) { c -> c.user.cards.map(::cardJson) }
    route("POST", "/api/cards", Access.USER) { c ->
        val j = c.json
        // Newest first: the app takes the first card of the answer as the one just added.
        c.user.cards.add(0, newCard(
            j.str("cardNumber") ?: "", j.str("holderName") ?: "", j.str("cardName"),
            j.str("expirationMonth") ?: "", j.str("expirationYear") ?: "", j.str("cvv"),
        ))
        c.user.cards.map(::cardJson)
    }
    route("PATCH", "/api/cards/{id}", Access.USER) { c ->
        val card = c.user.cards.firstOrNull { it.id == c.param("id") } ?: throw HttpError(404, "Card not found")
        card.cardName = c.json.str("cardName")
        c.user.cards.map(::cardJson)
    }
    route("DELETE", "/api/cards", Access.USER) { c ->
        c.user.cards.clear()
        c.user.cards.map(::cardJson)
    }
    route("DELETE", "/api/cards/{id}", Access.USER) { c ->
        if (!c.user.cards.removeIf { it.id == c.param("id") }) throw HttpError(404, "Card not found")
        null
    }
    route("GET", "/api/cards/info/{partNumber}", Access.USER) { c ->
        val brand = cardBrand(c.param("partNumber")) ?: throw HttpError(404, "Card brand not found")
        mapOf("card" to mapOf("brand" to brand.name, "numberLength" to brand.lengths, "cvvLength" to brand.cvv))
    }

    route("GET", "/api/account/badges", Access.USER) { c ->
        // What waits for the user: orders still on their way, unread notifications and tickets with unread answers.
        mapOf(
            "order" to orders.count { it.accountId == c.user.id && it.status !in listOf("DELIVERED", "CANCELLED", "FAILED") },
            "notifications" to c.user.notifications.count { !it.read },
            "tickets" to tickets.count { it.owner == "user:${c.user.id}" && it.unread > 0 },
        )
    }
    route("GET", "/api/notifications", Access.USER) { c -> notificationsJson(c.user) }
    route("PUT", "/api/notifications/read", Access.USER) { c ->
        c.user.notifications.forEach { it.read = true }
        notificationsJson(c.user)
    }
    route("PUT", "/api/notifications/{id}/read", Access.USER) { c ->
        val note = c.user.notifications.firstOrNull { it.id.toString() == c.param("id") } ?: throw HttpError(404, "Notification not found")
        note.read = true
        notificationsJson(c.user)
    }

    // The older e-mail and password sign-in (package signin): availability, login, a new password by e-mail, sign-up.
    route("GET", "/public/auth/email/available", Access.AUTH) { c ->
        val email = required(c.q("email"), "email").trim().lowercase()
        accounts.none { it.email == email }
    }
    route("POST", "/public/auth/login", Access.AUTH) { c ->
        val email = required(c.json.str("email"), "email").trim().lowercase()
        val account = accounts.firstOrNull { it.email == email && it.password != null && it.password == sha1(c.json.str("password") ?: "") }
            ?: throw HttpError(400, "E-mail ou senha inválidos", "password")
        issueTokens(account, c)
    }
    route("POST", "/public/auth/password/recover", Access.AUTH) { c ->
        val email = required(c.json.str("email"), "email").trim().lowercase()
        val account = accounts.firstOrNull { it.email == email } ?: throw HttpError(404, "E-mail não cadastrado", "email")
        val password = newCode(8)
        account.password = sha1(password)
        sendCode(email, "Sua nova senha", password)
        null
    }
    route("POST", "/public/auth/signup", Access.AUTH) { c ->
        val j = c.json
        val email = required(j.str("email"), "email").trim().lowercase()
        if (!EMAIL.matches(email)) throw HttpError(400, "E-mail inválido", "email")
        if (accounts.any { it.email == email }) throw HttpError(409, "E-mail já cadastrado", "email")
        val password = required(j.str("password"), "password")
        if (password.length < 4) throw HttpError(400, "Senha muito curta", "password")
        val phone = required(j.str("phone"), "phone").filter(Char::isDigit)
        if (phone.length !in 10..11) throw HttpError(400, "Telefone inválido", "phone")
        val account = createAccount(email, required(j.str("name"), "name").trim())
        account.phone = phone
        account.password = sha1(password)
        issueTokens(account, c)
    }
}

// ---- sign-in ----

internal fun BackendServer.createAccount(email: String, name: String?): Account =
    Account("u${nextId()}", email).also {
        it.name = name
        it.freshdeskId = 9_000_000_000L + accounts.size
        accounts += it
    }

/** New access and refresh tokens; a guest's carts and lists from the same device move to the account. */
internal fun BackendServer.issueTokens(account: Account, c: Call, pushToken: String? = null): Map<String, String> {
    val access = "at-" + newCode(24)
    val refresh = "rt-" + newCode(24)
    tokens[access] = TokenInfo(account.id, refresh, System.currentTimeMillis() + accessTokenMillis, pushToken)
    refreshTokens[refresh] = access
    sessions[guestKey(c)]?.let { guest ->
        val mine = sessionFor("user:${account.id}")
        if (mine.carts.isEmpty()) mine.carts.putAll(guest.carts)
        guest.carts.clear()
        guest.coupon = null
    }
    return mapOf("accessToken" to access, "refreshToken" to refresh)
}

private fun BackendServer.socialLogin(provider: String, c: Call): Any {
    val token = required(c.json.str("token"), "token").trim()
    val claims = token.split(".").takeIf { it.size == 3 }?.let {
        runCatching { JsonParser.parseString(String(Base64.getUrlDecoder().decode(it[1]))).asJsonObject }.getOrNull()
    }
    val email = (claims?.str("email") ?: token.substringAfterLast(":").takeIf { "@" in it }
        ?: "$provider-${sha1(token).take(10)}@social.example").lowercase()
    return issueTokens(accounts.firstOrNull { it.email == email } ?: createAccount(email, claims?.str("name")), c)
}

private fun sha1(s: String): String = MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

// ---- account ----

internal fun userJson(u: Account) = mapOf(
    "id" to u.id, "name" to u.name, "email" to u.email, "cpf" to u.cpf, "birthDate" to u.birthDate?.let { iso(it.time) },
    "gender" to u.gender, "phone" to u.phone, "days_for_permanent_removal" to u.removalDays,
    "phoneVerified" to u.phoneVerified, "status" to u.status,
)

/**
 * Applies the fields present. A new or unverified phone gets an SMS code (409 when another account
 * has it verified, 422 past [SMS_LIMIT] codes). An empty or invalid birth date is not stored and is
 * answered, after the other fields are saved, with the error the app chooses to ignore.
 */
private fun BackendServer.updateAccount(user: Account, j: JsonObject): Any {
    val cpf = j.str("cpf")?.filter(Char::isDigit)
    if (!cpf.isNullOrEmpty()) {
        if (!validCpf(cpf)) throw HttpError(400, "CPF inválido", "cpf")
        if (accounts.any { it !== user && it.cpf == cpf }) throw HttpError(400, "CPF already used", "cpf")
    }
    val phone = j.str("phone")?.filter(Char::isDigit)
    if (!phone.isNullOrEmpty()) {
        if (phone.length !in 10..11) throw HttpError(400, "Telefone inválido", "phone")
        if (accounts.any { it !== user && it.phoneVerified && it.phone == phone }) throw HttpError(409, "Telefone já cadastrado em outra conta", "phone")
    }
    if (j.has("name")) user.name = j.str("name")?.trim()
    if (j.has("cpf")) user.cpf = cpf
    if (j.has("gender")) user.gender = j.str("gender")
    if (!phone.isNullOrEmpty() && (phone != user.phone || !user.phoneVerified)) {
        if (phone != user.phone) {
            user.phone = phone
            user.phoneVerified = false
            user.smsSent = 0
        }
        if (user.smsSent >= SMS_LIMIT) throw HttpError(422, "Limite de códigos atingido", "phone")
        user.smsSent++
        user.smsFailures = 0
        user.smsCode = newCode(6).also { sendCode(phone, "SMS de verificação", it) }
    }
    if (j.has("birthDate")) {
        val date = j.str("birthDate")?.let { text ->
            listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd").firstNotNullOfOrNull { runCatching { SimpleDateFormat(it, Locale.ROOT).parse(text) }.getOrNull() }
        }
        val year = date?.let { Calendar.getInstance().apply { time = it }.get(Calendar.YEAR) }
        if (date == null || date.after(java.util.Date()) || year!! < 1900) throw HttpError(400, "Data de nascimento inválida", "birthdate")
        user.birthDate = date
    }
    return userJson(user)
}

private fun validCpf(cpf: String): Boolean {
    if (cpf.length != 11 || cpf.all { it == cpf[0] }) return false
    val d = cpf.map { it - '0' }
    val first = (0..8).sumOf { d[it] * (10 - it) } * 10 % 11 % 10
    val second = (0..9).sumOf { d[it] * (11 - it) } * 10 % 11 % 10
    return d[9] == first && d[10] == second
}

internal fun addressJson(a: UserAddress) = mapOf(
    "id" to a.id, "title" to a.title, "street" to a.street, "number" to a.number, "neighborhood" to a.neighborhood,
    "postalCode" to a.postalCode, "complement" to a.complement, "referencePoint" to a.referencePoint,
    "city" to a.city, "state" to a.state, "lat" to a.lat, "long" to a.lng,
)

// ---- cards ----

internal class Brand(val name: String, val prefix: Regex, val lengths: String, val cvv: Int)

/** Brands by their first digits; Elo and Hipercard come before the brands whose ranges hold theirs. */
private val BRANDS = listOf(
    Brand("ELO", Regex("^(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550)"), "16", 3),
    Brand("HIPERCARD", Regex("^(606282|3841)"), "16|19", 3),
    Brand("AMEX", Regex("^3[47]"), "15", 4),
    Brand("DINERS", Regex("^3(0[0-5]|[68])"), "14", 3),
    Brand("JCB", Regex("^35"), "16", 3),
    Brand("DISCOVER", Regex("^(6011|65|64[4-9])"), "16", 3),
    Brand("MASTERCARD", Regex("^(5[1-5]|2(2[2-9]|[3-6]\\d|7[01]|720))"), "16", 3),
    Brand("VISA", Regex("^4"), "16", 3),
)

internal fun cardBrand(number: String): Brand? = BRANDS.firstOrNull { it.prefix.containsMatchIn(number.filter(Char::isDigit)) }

private fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, ch ->
    val d = ch - '0'
    if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
}.sum() % 10 == 0

internal fun BackendServer.newCard(rawNumber: String, holder: String, cardName: String?, month: String, yearText: String, cvv: String?): Card {
    val number = rawNumber.filter(Char::isDigit)
    val brand = cardBrand(number) ?: throw HttpError(400, "Bandeira não aceita", "cardNumber")
    if (number.length !in brand.lengths.split("|").map { it.toInt() } || !luhn(number)) throw HttpError(400, "Número de cartão inválido", "cardNumber")
    if (holder.isBlank()) throw HttpError(400, "holderName is a required field", "holderName")
    val m = month.toIntOrNull() ?: 0
    val y = yearText.toIntOrNull()?.let { if (it < 100) 2000 + it else it } ?: 0
    val now = Calendar.getInstance()
    if (m !in 1..12 || y * 12 + m < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) throw HttpError(400, "Cartão vencido", "expirationMonth")
    if (cvv != null && cvv.length != brand.cvv) throw HttpError(400, "CVV inválido", "cvv")
    return Card("card-${nextId()}", holder.uppercase(), cardName, number.takeLast(4), "%02d".format(m), y.toString(), System.currentTimeMillis(), brand.name)
}

internal fun cardJson(c: Card) = mapOf(
    "id" to c.id, "holderName" to c.holderName, "cardName" to c.cardName, "lastFourCardNumbers" to c.lastFour,
    "expirationMonth" to c.expirationMonth, "expirationYear" to c.expirationYear, "createdAt" to iso(c.createdAt), "brand" to "CREDIT_${c.brand}",
)

// ---- notifications ----

private fun notificationsJson(u: Account) = mapOf("UserNotifications" to u.notifications.sortedByDescending { it.date }.map { n ->
    mapOf(
        "id" to n.id, "title" to n.title, "message" to n.message,
        "date" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(n.date),
        "time" to SimpleDateFormat("HH:mm", Locale.ROOT).format(n.date),
        "status" to if (n.read) mapOf("id" to 2, "name" to "read") else mapOf("id" to 1, "name" to "unread"),
        "type" to mapOf("id" to 1, "tile" to "default"), "smart_action" to n.action,
    )
})

// ---- seeded accounts ----

internal fun BackendServer.loadSeedState() {
    val now = System.currentTimeMillis()
    for (s in seed.accounts) {
        val a = Account(s.id, s.email.lowercase()).apply {
            name = s.name; cpf = s.cpf; phone = s.phone; phoneVerified = s.phoneVerified; gender = s.gender
            status = s.status; removalDays = s.removalDays; freshdeskId = 9_000_000_000L + accounts.size
            birthDate = s.birthDate?.let { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(it) }
        }
        accounts += a
        s.addresses.forEach { sa ->
            val p = catalog.place(sa.place)
            a.addresses += UserAddress("adr-${nextId()}", sa.title, p.street, p.number, p.neighborhood, p.postalCode,
                sa.complement, null, p.city, p.state, p.lat, p.lng)
        }
        s.cards.forEach { a.cards += newCard(it.number, it.holderName, it.cardName, it.expirationMonth, it.expirationYear, null) }
        a.favoriteItems += s.favoriteItems
        a.favoritePharmacies += s.favoritePharmacies
        s.notifications.forEach { a.notifications += Notification(nextId(), it.title, it.message, now - it.daysAgo * DAY, it.read, it.action) }
        s.orders.forEach { seedOrder(a, it, now - it.daysAgo * DAY) }
        s.tickets.forEach { st ->
            val t = Ticket(tickets.size + 1, "user:${a.id}", st.type, st.subject, emptyList(), null, a.name, a.email, now - 3 * DAY)
            st.messages.forEachIndexed { i, text ->
                if (i % 2 == 0) t.addMessage(a.name ?: a.email, "User", text, at = t.createdAt + i * 60_000)
                else t.addMessage("Suporte", "Agent", text, at = t.createdAt + i * 60_000)
            }
            t.messages.forEach { it.read = true }
            t.status = st.status
            tickets += t
        }
    }
}
