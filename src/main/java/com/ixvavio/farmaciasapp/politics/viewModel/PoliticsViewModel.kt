/*
 * Fetches a Politic through PoliticsRepository and sends an event for the current user through
 * EventRepository. Fetched data goes into the shared PoliticState for the screen to observe. Each
 * call returns its coroutine Job, so callers can wait for it or cancel it.
 */
package com.ixvavio.farmaciasapp.politics.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.PoliticsRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

class PoliticsViewModel (
    private val politicsRepository: PoliticsRepository = PoliticsRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: PoliticState = PoliticState(),
) : ViewModel() {

    /**
     * This call routes loading and failure into this state's channels. postValue is used because
     * it works from any thread.
     */
    fun getPolitic(politicType: Int): Job = withLoading(state.loading, state.exception) {
        val politic = politicsRepository.getPolitic(politicType)
        state.politic.postValue(politic)
    }

    /**
     * No state channels are passed here.
     */
    fun sendEventOtherLinx(): Job = withLoading {
        val user = userRepository.getCurrentUser()
        // With no current user, both fields are null and the event is still sent.
        val currentUser = UserLinx(user?.id, user?.email)

        eventRepository.sendEventLinx("other", currentUser)
    }
}
