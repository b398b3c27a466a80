/*
 * Loads notifications and marks them read through UserRepository. Each call runs inside
 * withLoading, which is given the shared state's loading and exception events, and the list the
 * repository returns is written to state.notifications.
 */
package com.ixvavio.farmaciasapp.notification.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

class NotificationsViewModel(
        private val userRepository: UserRepository = UserRepository.create(),

        val state: NotificationsState = NotificationsState()
): ViewModel() {

    fun getNotifications(): Job = withLoading(state.loading, state.exception) {
        state.notifications.value = userRepository.getNotifications()
    }

    fun readAllNotifications(): Job = withLoading(state.loading, state.exception) {
        state.notifications.value = userRepository.readAllNotifications()
    }

    fun readNotification(id: Long, callback: () -> Unit): Job = withLoading(state.loading, state.exception) {
        state.notifications.value = userRepository.readNotification(id)

        // This line is reached only after the repository call has returned and the new list has
        // been posted, so a call that throws skips the callback.
        callback()
    }

}
