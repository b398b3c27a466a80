/*
 * Defines the contract for listing tickets, reading and sending ticket chat messages and
 * attachments, creating tickets from an order or from the help center, fetching ticket reasons and
 * polling messages, with the companion's create wiring the default implementation to concrete
 * services.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.ChatResponse
import com.ixvavio.farmaciasapp.io.model.FreshdeskReason
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.Tickets

interface TicketsRepository {
    companion object {
        /**
         * Every call builds a new TicketsRepositoryImpl and calls UserRepository.create() again;
         * the inferred return type is the implementation class, not this interface.
         */
        fun create() = TicketsRepositoryImpl(
            apiVerifier = RemoteApiVerifier,
            ticketService = RetrofitInitializer.ticketService(),
            userRepository = UserRepository.create(),
            pollingDAO = DatabaseInitializer.pollingDao()
        )
    }

    suspend fun getTickets(status: String, page: Int): Tickets?
    suspend fun getMessage(ticketId: String): ChatResponse?
    suspend fun sendMessage(ticketId: String, message: ChatMessage): ChatResponse?
    suspend fun sendAttachment(ticketId: String, message: ChatMessage): ChatResponse?
    suspend fun createTicketFromOrder(
        name: String,
        email: String,
        type: String,
        orderID: String,
        clientVersion: String,
        subject: String,
        options: List<String>,
        pharmacy: Pharmacy?
    ): ChatResponse?
    suspend fun createTicketFromHelpCenter(
        name: String,
        email: String,
        type: String,
        clientVersion: String,
        subject: String,
        options: List<String>
    ): ChatResponse?
    suspend fun getTicketReasons(): List<FreshdeskReason>?
    suspend fun getPollingMessage(): List<PollingMessage>
    /**
     * Unlike the other seven members, this and getPollingMessage declare a non-null List, so
     * callers never have to handle null here.
     */
    suspend fun getPollingMessageRemote(): List<PollingMessage>
}
