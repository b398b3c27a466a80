/*
 * Files an error report as a support ticket through the chat repository. The ticket bundles the
 * device and app details, the failing request, the screen name and the current time. The returned
 * Job comes from withLoading.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.io.model.TicketMetadata
import com.ixvavio.farmaciasapp.io.repository.ChatRepository

import java.util.Date

import kotlinx.coroutines.Job

class UknownErrorViewModel(
    private val chatRepository: ChatRepository = ChatRepository.create()
): ViewModel() {
    fun reportError(systemVersion: String, system: String, version: String, build: String, exception: String, request: String, viewName: String, callback: () -> Unit): Job = withLoading {
        chatRepository.createTicket(
            "Depto. TI",
            "it-team@mail.example",
            "Reporte",
            6L,
            null,
            3L,
            TicketMetadata(
                viewName,
                Date(),
                systemVersion,
                system,
                version,
                build,
                exception,
                request
            )
        )
        // This line is reached only after createTicket returns, so the callback is skipped if that
        // call throws.
        callback()
    }
}
