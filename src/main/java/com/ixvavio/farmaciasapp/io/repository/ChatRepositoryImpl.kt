/*
 * Exposes the support-chat operations by running each ChatService call inside the inherited http
 * block and unwrapping one field of its response, so a null result from http becomes a null
 * return. Methods that need the user's id, token or contact details first read the stored user
 * from UserDAO. If no user is stored, they return null before any request is made. The chat
 * subject list is built locally with no network call.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.ChatService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.dao.UserDAO
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.ChatSubject
import com.ixvavio.farmaciasapp.io.model.ChatTicket
import com.ixvavio.farmaciasapp.io.model.TicketMetadata

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ChatRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val chatService: ChatService,
    private val userDAO: UserDAO
) : Repository(apiVerifier), ChatRepository {

    override suspend fun getTickets(): List<ChatTicket>? {
        // With no stored user this returns null rather than an empty list, so callers can tell a
        // missing user from a user with no tickets.
        val user = userDAO.getUser() ?: return null

        val tickets = ArrayList<ChatTicket>()
        // The paging arguments keep the service defaults; only the status flag differs
        val pendingT = http { chatService.getTickets(user.id, user.userToken, onlyOpen = 1) }?.supportTickets
        val closedT = http { chatService.getTickets(user.id, user.userToken, onlyOpen = 0) }?.supportTickets

        // A fetch that yields null is skipped, so the list may hold only pending tickets, only
        // closed ones, or nothing. Pending tickets always come before closed ones.
        pendingT?.let {
            tickets.addAll(it)
        }

        closedT?.let {
            tickets.addAll(it)
        }

        return tickets
    }

    /**
     * Unlike getTickets, the token and ticket id come from the caller, not from UserDAO.
     */
    override suspend fun getTicket(token: String, id: String): ChatTicket? =
        http { chatService.getTicket(token, id) }?.supportTicket

    override suspend fun addImage(token: String, refId: String, image: ByteArray): ChatMessage? =
        http {
            // The raw bytes go out as a multipart part whose field name and filename are both
            // "file". Its wildcard image media type names no concrete format.
            chatService.addImage(
                token,
                refId,
                MultipartBody.Part
                    .createFormData(
                        "file",
                        "file",
                        (
                            RequestBody.create(
                                MediaType.parse("image/*"),
                                image
                            )
                        )
                    )
            )
        }?.supportTicketMessage

    override suspend fun addMessage(token: String, refId: String, message: String): ChatMessage? =
        http { chatService.addMessage(token, refId, message) }?.supportTicketMessage

    override suspend fun getMessages(token: String, refId: String): List<ChatMessage>? =
        http { chatService.getMessages(token, refId) }?.supportTicketMessages

    override suspend fun createTicket(
        name: String,
        email: String,
        message: String,
        type: Long,
        orderId: Long?,
        subject: Long?,
        metadata: TicketMetadata
    ): ChatTicket? =
        http {
            chatService.createTicket(
                name = name,
                email = email,
                message = message,
                type = type,
                orderId = orderId,
                subject = subject,
                metadata = metadata
            )
        }?.supportTicket

    /**
     * Customer email, phone and name come from the stored user, not from parameters. Without a
     * stored user the result is null and nothing is sent. The delivery, store and app ratings map
     * to the shipping, pharmacy and app review fields, and null values pass through unchanged.
     */
    override suspend fun createRateTicket(
        name: String,
        message: String,
        orderId: Long,
        delivery: Int?,
        store: Int?,
        app: Int?
    ): ChatTicket? =
        (userDAO.getUser()?.let { user ->
            http {
                chatService.createRateTicket(
                    name = name,
                    message = message,
                    orderId = orderId,
                    shippingReviewRating = delivery,
                    pharmacyReviewRating = store,
                    appReviewRating = app,
                    customerEmail = user.email,
                    customerPhone = user.phone,
                    customerName = user.name
                )
            }?.supportTicket
        })

    override suspend fun getChatSubjects(onlyForOrder: Boolean): List<ChatSubject> {
        // Order-related subjects always come first. With onlyForOrder true the list holds four
        // entries (ids 6, 4, 5, 2). With false, ids 8 and 100 are appended, giving six.
        val subjects = mutableListOf(
            ChatSubject(id = 6, "Problemas com a entrega"),
            ChatSubject(id = 4, "Problemas com o produto"),
            ChatSubject(id = 5, "Troca e devolução"),
            ChatSubject(id = 2, "Pagamento")
        )

        if (!onlyForOrder) {
            subjects.addAll(
                listOf(
                    ChatSubject(id = 8, "Elogio"),
                    ChatSubject(id = 100, "Outro assunto")
                )
            )
        }

        return subjects
    }

    override suspend fun getOrderTickets(orderId: Long): List<ChatTicket>? {
        // This follows the same rule as getTickets: no stored user means null with no request.
        val user = userDAO.getUser() ?: return null

        return http {
            chatService.getOrderTickets(user.id, user.userToken, orderId)
        }?.supportTickets
    }
}
