/*
 * Declares the suspend operations for chat support: listing subjects, reading tickets and their
 * messages, posting text or image messages, and opening support or rating tickets. Most lookups
 * return nullable results, while getChatSubjects returns a non-null list. The companion create()
 * is the factory that wires a concrete implementation to the remote API verifier, the Retrofit
 * chat service and the local user DAO.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.ChatSubject
import com.ixvavio.farmaciasapp.io.model.ChatTicket
import com.ixvavio.farmaciasapp.io.model.TicketMetadata

interface ChatRepository {
    /**
     * With the default false, callers get subjects without the order-only restriction; passing
     * true asks only for subjects meant for order tickets.
     */
    suspend fun getChatSubjects(onlyForOrder: Boolean = false): List<ChatSubject>
    suspend fun getTickets(): List<ChatTicket>?
    suspend fun getTicket(token: String, id: String): ChatTicket?
    suspend fun getOrderTickets(orderId: Long): List<ChatTicket>?
    suspend fun getMessages(token: String, refId: String): List<ChatMessage>?
    suspend fun addMessage(token: String, refId: String, message: String): ChatMessage?
    suspend fun addImage(token: String, refId: String, image: ByteArray): ChatMessage?
    suspend fun createTicket(
        name: String, email: String, message: String, type: Long, orderId: Long?, subject: Long?,
        metadata: TicketMetadata
    ): ChatTicket?

    suspend fun createRateTicket(
        name: String,
        message: String,
        orderId: Long,
        delivery: Int?,
        store: Int?,
        app: Int?
    ): ChatTicket?

    companion object {
        // Builds a new ChatRepositoryImpl on every call and returns the concrete type rather than
        // the interface.
        fun create(): ChatRepositoryImpl {
            return ChatRepositoryImpl(RemoteApiVerifier, RetrofitInitializer.chatService(), DatabaseInitializer.userDao())
        }
    }
}
