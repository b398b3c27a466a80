package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.SearchRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

/**
 * Both repositories default to their create() instances and can be swapped through the
 * constructor.
 */
class MainHomeViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val searchRepository: SearchRepository = SearchRepository.create(),
    val state: MainHomeState = MainHomeState()
) : ViewModel() {

    /**
     * Returns the launched Job, and state.exception is handed to withLoading as the error target.
     */
    fun getFavorites(): Job = withLoading(exception = state.exception) {
        val user = userRepository.getCurrentUser()
        // The favorites lookup runs only when getCurrentUser returns a user; with null it is
        // skipped.
        user?.let {
           searchRepository.getFavorites()
        }
        // The true event is posted after the block whether or not a user was found.
        state.favorites.value = Event(true)
    }

}
