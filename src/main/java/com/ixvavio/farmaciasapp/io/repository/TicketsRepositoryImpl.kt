/*
 * Wraps the ticket web service and routes each call to its "public" or "private" variant,
 * depending on whether the user repository reports a current user. Every request runs inside the
 * inherited http block. Before creating a ticket, the code reads the first page of open tickets
 * and throws a 409 ApiRequestError if a matching open ticket exists. It then builds a JSON body
 * that also carries a device push token or a pharmacy object. Polling messages are cached through
 * the DAO: the remote fetch replaces the stored rows, and both polling methods answer from that
 * store.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.io.api.TicketService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.dao.PollingDAO
import com.ixvavio.farmaciasapp.io.model.ChatMessage
import com.ixvavio.farmaciasapp.io.model.ChatResponse
import com.ixvavio.farmaciasapp.io.model.FreshdeskReason
import com.ixvavio.farmaciasapp.io.model.Pharmacy
import com.ixvavio.farmaciasapp.io.model.PollingMessage
import com.ixvavio.farmaciasapp.io.model.Tickets
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

class TicketsRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val ticketService: TicketService,
    private val userRepository: UserRepository,
    private val pollingDAO: PollingDAO
) : Repository(apiVerifier), TicketsRepository {
    override suspend fun getTickets(
        status: String,
        page: Int
    ): Tickets? {
        // The channel is picked on every call from the current user and no login state is kept
        // here, so logging in or out changes the routing on the very next request.
        return if (userRepository.getCurrentUser() == null) {
            http {
                ticketService.getTickets("public",status, page)
            }
        } else {
            http {
                ticketService.getTickets("private",status, page)
            }
        }
    }

    override suspend fun getTicketReasons(): List<FreshdeskReason>? {
        return http { ticketService.getTicketReasons() }
    }

    override suspend fun createTicketFromHelpCenter(
        name: String,
        email: String,
        type: String,
        clientVersion: String,
        subject: String,
        options: List<String>
    ): ChatResponse? {
        // The duplicate check reads page 1 of open tickets only, and a null result or null ticket
        // list counts as no match.
        val tickets = getTickets("open", 1)
        // An open ticket without an order already exists
        if (tickets?.tickets?.any { it.orderId.isNullOrEmpty() } == true)
            throw IoException.ApiRequestError("", "", 409)
        val user = userRepository.getCurrentUser()
        // A missing device token is sent as an empty string rather than null.
        val pushToken = DeviceTokenRepository.create().getToken().orEmpty()
        val body = createJsonRequestBody(
            "name" to name,
            "email" to email,
            "type" to type,
            "pushToken" to pushToken,
            "clientVersion" to clientVersion,
            "subject" to subject,
            "options" to options
        )
        return if (user == null) {
            http {
                ticketService.createTicketFromHelpCenter("public",body)
            }
        } else {
            http {
                ticketService.createTicketFromHelpCenter("private",body)
            }
        }
    }

    override suspend fun createTicketFromOrder(
        name: String,
        email: String,
        type: String,
        orderID: String,
        clientVersion: String,
        subject: String,
        options: List<String>,
        pharmacy: Pharmacy?
    ): ChatResponse? {
        // Here only an open ticket whose orderId equals orderID blocks creation; open tickets for
        // other orders or with no order do not.
        val tickets = getTickets("open", 1)
        // An open ticket for this order already exists
        if (tickets?.tickets?.any { it.orderId == orderID } == true)
            throw IoException.ApiRequestError("", "", 409)
        return http {
            val body = createJsonRequestBody(
                "name" to name,
                "email" to email,
                "type" to type,
                "orderId" to orderID,
                "clientVersion" to clientVersion,
                "subject" to subject,
                "options" to options,
                "pharmacy" to JSONObject(mapOf("id" to pharmacy?.id, "name" to pharmacy?.name))
            )
            ticketService.createTicketFromOrder(body)
        }
    }

    override suspend fun sendMessage(ticketId: String, message: ChatMessage): ChatResponse? {
        val user = userRepository.getCurrentUser()
        val body = createJsonRequestBody("userFreshdeskId" to message.userFreshdeskId, "body" to message.body)
        return if (user == null) {
            http {
                ticketService.sendMessage("public",ticketId, body)
            }
        } else {
            http {
                ticketService.sendMessage("private",ticketId, body)
            }
        }
    }

    override suspend fun sendAttachment(ticketId: String, message: ChatMessage): ChatResponse? {
        val user = userRepository.getCurrentUser()
        // These text fields are sent as multipart form parts, and toString turns a null field into
        // the text "null".
        val userIdPart = MultipartBody.Part.createFormData("userFreshdeskId", message.userFreshdeskId.toString())
        val bodyPart = MultipartBody.Part.createFormData("body", message.body.toString())

        // The attachment file is sent with an image media type in the part named "attachment[]",
        // using the file's own name.
        val image = RequestBody.create(MediaType.parse("image/*"), message.attachment)

        val file1 = MultipartBody.Part.createFormData(
            "attachment[]",
            message.attachment?.name,
            image
        )
        return if (user == null) {
            http {
                ticketService.sendAttachment(
                    "public",
                    ticketId, userIdPart, bodyPart,file1
                )
            }
        } else {
            http {
                ticketService.sendAttachment(
                    "private",
                    ticketId, userIdPart, bodyPart,file1
                )
            }
        }
    }

    override suspend fun getMessage(ticketId: String): ChatResponse? {
        return if (userRepository.getCurrentUser() == null) {
            http {
                ticketService.getMessage("public", ticketId)
            }
        } else {
            http {
                ticketService.getMessage("private", ticketId)
            }
        }
    }

    override suspend fun getPollingMessageRemote(): List<PollingMessage> {
        val user = userRepository.getCurrentUser()
        // The try covers the fetch, the delete and the insert. An IoException from any of them is
        // swallowed, and the store keeps whatever it holds at that moment.
        try {
            val response = if (user!=null) {
                http {
                    ticketService.getPollingMessage("private",)
                }
            } else {
                http {
                    ticketService.getPollingMessage("public",)
                }
            }.orEmpty()
            // The delete comes before the insert so the stored rows are replaced by the latest
            // remote list instead of piling up.
            pollingDAO.deletePolling()
            pollingDAO.insertPolling(response)
        } catch (_: IoException) { }
        // The result always comes from the store, so callers get the fresh list after a successful
        // fetch and the previous cache after a failed one.
        return pollingDAO.getPolling().orEmpty()
    }

    override suspend fun getPollingMessage(): List<PollingMessage> {
        // Reads the local cache only, with no network call, and a null result from the DAO becomes
        // an empty list.
        return pollingDAO.getPolling().orEmpty()
    }
}
