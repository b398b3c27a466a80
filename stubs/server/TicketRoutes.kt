// Part of the stand-in for the app's backend, the Linx events and Google geocoding (stubs/server,
// see BackendServer.kt), for running and testing the app on this machine.
// Support-ticket routes, in the place of the help desk: the reason tree, tickets listed by status
// with paging, tickets opened from the help center or from an order (one open ticket of each kind
// at a time), messages, attachments and the polling of unread answers. "{scope}" is "private"
// (signed-in user) or "public" (guest).
package com.ixvavio.farmaciasapp.stubs.server

private const val PAGE_SIZE = 10

/** Subject ids of the older tickets, as the app lists them (ChatRepositoryImpl.getChatSubjects). */
private val SUBJECTS = mapOf("6" to "Problemas com a entrega", "4" to "Problemas com o produto", "5" to "Troca e devolução",
    "2" to "Pagamento", "8" to "Elogio", "100" to "Outro assunto")

internal fun BackendServer.ticketRoutes() {
    route("GET", "/v1/tickets/reasons", Access.OPEN) { seed.ticketReasons }
    route("GET", "/attachments/{id}/{name}", Access.AUTH) { c ->
        val file = attachments[c.param("id")] ?: throw HttpError(404, "Not found")
        Raw(200, file.contentType, file.bytes)
    }
    route("POST", "/api/v1/tickets/order", Access.USER) { c ->
        val j = c.json
        val orderId = required(j.str("orderId"), "orderId")
        if (orders.none { it.id == orderId && it.accountId == c.user.id }) throw HttpError(404, "Order not found", "orderId")
        if (tickets.any { it.owner == owner(c, "private") && it.isOpen && it.orderId == orderId }) throw HttpError(409, "Já existe um atendimento aberto para este pedido")
        chatJson(openTicket(c, "private", orderId), c)
    }
    route("GET", "/{scope}/v1/tickets/polling", Access.OPEN) { c ->
        tickets.filter { it.owner == owner(c) && it.unread > 0 }.map { mapOf("ticketId" to it.id, "messages" to it.unread) }
    }
    route("GET", "/{scope}/v1/tickets", Access.OPEN) { c ->
        val page = (c.q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val found = tickets.filter { t ->
            t.owner == owner(c) && when (c.q("status")) { "open" -> t.isOpen; "closed" -> !t.isOpen; else -> true }
        }.sortedByDescending { it.updatedAt }
        mapOf("total" to found.size, "tickets" to found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map { t ->
            mapOf("ticketId" to t.id, "type" to t.type, "title" to t.subject,
                "subtitle" to (t.messages.lastOrNull()?.text?.take(80) ?: t.options.joinToString(" > ")),
                "orderId" to t.orderId, "updatedAt" to iso(t.updatedAt), "messages" to t.unread)
        })
    }
    route("POST", "/{scope}/v1/tickets", Access.OPEN) { c ->
        if (tickets.any { it.owner == owner(c) && it.isOpen && it.orderId == null }) throw HttpError(409, "Já existe um atendimento aberto")
        chatJson(openTicket(c, c.param("scope"), null), c)
    }
    route("GET", "/{scope}/v1/tickets/{id}", Access.OPEN) { c ->
        val ticket = ownTicket(c)
        ticket.messages.forEach { it.read = true }
        chatJson(ticket, c)
    }
    route("POST", "/{scope}/v1/tickets/{id}/messages", Access.OPEN) { c ->
        val ticket = writableTicket(c)
        ticket.addMessage(c.account?.name ?: ticket.name ?: "Cliente", "User", required(c.json.str("body"), "body"))
        chatJson(ticket, c)
    }
    route("POST", "/{scope}/v1/tickets/{id}/attachments", Access.OPEN) { c ->
        val ticket = writableTicket(c)
        val parts = multipart(c)
        val files = parts.filter { it.filename != null }.map { part ->
            Attachment("att${nextId()}", part.filename!!.ifEmpty { "anexo" }, part.contentType ?: "application/octet-stream", part.bytes)
                .also { attachments[it.id] = it }
        }
        if (files.isEmpty()) throw HttpError(400, "attachment[] is a required field", "attachment[]")
        val text = parts.firstOrNull { it.name == "body" }?.let { String(it.bytes) }?.takeUnless { it == "null" } ?: ""
        ticket.addMessage(c.account?.name ?: ticket.name ?: "Cliente", "User", text, files)
        chatJson(ticket, c)
    }
    route("POST", "/mobile/v2/support-ticket", Access.OPEN) { c ->
        // The older form-encoded ticket (sent from the unknown-error screen and the order rating): a ticket with the message.
        val form = String(c.body).split("&").filter { it.contains("=") }
            .associate { java.net.URLDecoder.decode(it.substringBefore("="), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val owner = c.account?.let { "user:${it.id}" } ?: guestKey(c)
        // A rating ticket (RateOrderActivity) carries the scores; its message lines may be blank.
        val ratings = listOf("pharmacy_review_rating" to "Farmácia", "shipping_review_rating" to "Entrega", "app_review_rating" to "Aplicativo")
            .mapNotNull { (field, title) -> form[field]?.let { "$title: $it" } }
        val ticket = Ticket(tickets.size + 1, owner, form["type"] ?: "other",
            SUBJECTS[form["subject"]] ?: if (ratings.isEmpty()) "Erro no aplicativo" else "Avaliação do pedido",
            emptyList(), form["order_id"], form["name"], form["email"], System.currentTimeMillis())
        val text = if (ratings.isEmpty()) required(form["message"], "message")
            else (listOfNotNull(form["message"]?.trim()?.takeIf { it.isNotEmpty() }) + ratings).joinToString("\n")
        ticket.addMessage(form["name"] ?: "Cliente", "User", text)
        tickets += ticket
        mapOf("SupportTicket" to mapOf("id" to ticket.id, "title" to ticket.subject, "name" to ticket.name, "email" to ticket.email,
            "created_at" to iso(ticket.createdAt), "status" to mapOf("id" to 1, "title" to "Aberto")))
    }
}

/** Who owns the tickets of this call: the signed-in user for "private", the guest device for "public". */
private fun BackendServer.owner(c: Call, scope: String = c.param("scope")): String = when (scope) {
    "private" -> "user:${c.user.id}"
    "public" -> guestKey(c)
    else -> throw HttpError(404, "Not found")
}

private fun BackendServer.ownTicket(c: Call): Ticket =
    tickets.firstOrNull { it.id.toString() == c.param("id") && it.owner == owner(c) } ?: throw HttpError(404, "Ticket not found")

private fun BackendServer.writableTicket(c: Call): Ticket =
    ownTicket(c).also { if (!it.isOpen) throw HttpError(409, "Atendimento encerrado") }

/** A new ticket with the help desk's first answer, unread until the ticket is opened. */
private fun BackendServer.openTicket(c: Call, scope: String, orderId: String?): Ticket {
    val j = c.json
    val name = j.str("name") ?: c.account?.name
    val ticket = Ticket(tickets.size + 1, owner(c, scope), j.str("type") ?: "other", required(j.str("subject"), "subject"),
        j.strs("options"), orderId, name, j.str("email") ?: c.account?.email, System.currentTimeMillis())
    val about = (listOf(ticket.subject) + ticket.options).filter { it.isNotEmpty() }.joinToString(" > ")
    ticket.addMessage("Suporte", "Agent", "Olá${name?.let { ", " + it.substringBefore(" ") } ?: ""}! Recebemos seu pedido de ajuda sobre \"$about\". " +
        "Conte mais detalhes por aqui que um atendente já responde.")
    tickets += ticket
    return ticket
}

private fun BackendServer.chatJson(t: Ticket, c: Call) = mapOf(
    "ticketId" to t.id, "userFreshdeskId" to (c.account?.freshdeskId ?: (guestKey(c).hashCode().toLong() and 0xffffffL)).toString(),
    "type" to t.type, "orderId" to t.orderId, "createdAt" to iso(t.createdAt), "subject" to t.subject, "options" to t.options,
    "status" to t.status,
    "conversation" to t.messages.map { m ->
        mapOf("name" to m.author, "reply" to m.text, "replyFormatted" to m.text, "type" to m.type, "createdAt" to iso(m.at),
            "attachments" to m.attachments.map { mapOf("id" to it.id, "attachmentUrl" to "${baseUrl}attachments/${it.id}/${it.name}") })
    },
)

private class Part(val name: String?, val filename: String?, val contentType: String?, val bytes: ByteArray)

/** The parts of a multipart/form-data body (read as ISO-8859-1 so the bytes survive). */
private fun multipart(c: Call): List<Part> {
    val boundary = c.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        ?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "multipart body expected")
    return String(c.body, Charsets.ISO_8859_1).split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { part ->
        val end = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = part.substring(0, end)
        fun header(regex: String) = Regex(regex, RegexOption.IGNORE_CASE).find(headers)?.groupValues?.get(1)
        Part(header("name=\"([^\"]*)\""), header("filename=\"([^\"]*)\""), header("Content-Type: *([^\r\n]+)")?.trim(),
            part.substring(end + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}
