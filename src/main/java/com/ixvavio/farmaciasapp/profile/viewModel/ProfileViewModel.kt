/*
 * Keeps a profile screen's user in a shared ProfileState, filling it from the repositories and
 * applying the user's edits. Network-backed actions run inside withLoading and return its Job. The
 * onChange methods only swap state.user for a copy with one field changed, so edits stay local
 * until updateUser sends them. getUser must fill state.user first, because copies, edits and
 * updates all do nothing while it is null.
 */
package com.ixvavio.farmaciasapp.profile.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job
import java.util.Calendar
import java.util.Date

class ProfileViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: ProfileState = ProfileState()
) : ViewModel() {

    fun getUser(): Job = withLoading(state.loading, state.exception) {
        state.user.value = userRepository.getCurrentUser()
    }

    /**
     * Unlike the other actions, this passes no state fields to withLoading; id and email are both
     * null when there is no current user.
     */
    fun sendEventUserProfileLinx(): Job = withLoading {
        val userData = userRepository.getCurrentUser()
        val user = UserLinx(
            userData?.id,
            userData?.email
        )
        eventRepository.sendEventLinx("userprofile", user)
    }

    fun updateUser(pValidBirthDate: Boolean?, callback: () -> Unit = {}): Job =
        withLoading(state.loading, state.exception) {
            // Only an explicit true goes on; null or false flags birthDateError without calling
            // the repository.
            if (pValidBirthDate == true) {
                val userToUpdate = state.user.value?.copy(
                    birthdate = state.user.value?.birthdate?.let { date ->
                        Calendar.getInstance().apply {
                            time = date
                            // Shifts the sent birthdate forward 12 hours, so midnight on a day
                            // becomes noon on that same day.
                            add(Calendar.HOUR, 12)
                        }.time
                    }
                )
                val updatedUser: User? = userToUpdate?.let {
                    userRepository.updateUser(it)
                }

                // A null result, from no loaded user or from the repository, is also reported as a
                // birthdate error; callback runs before the new user is stored.
                if (updatedUser != null) {
                    callback.invoke()
                    state.user.value = updatedUser
                } else {
                    state.birthDateError.value = true
                }
            } else {
                state.birthDateError.value = true
            }
        }

    fun deleteAccount(callback: () -> Unit): Job = withLoading(state.loading, state.exception) {
        // logout and callback are reached only if the calls before them return without throwing.
        userRepository.deleteUser()
        userRepository.logout()
        callback()
    }

    fun onChangeBirthdate(birthdate: Date?) {
        state.user.value = state.user.value?.copy(birthdate = birthdate)
    }

    fun onChangeGender(description: String) {
        state.user.value = state.user.value?.copy(gender = description)
    }

    fun onChangePicture(picture: String) {
        state.picture.value = picture
        // this line is to force the reload of the user data props
        state.user.value = state.user.value
    }

    fun onChangeBase64Picture(pictureBase64: String) {
        state.pictureBase64 = pictureBase64
        // this line is to force the reload of the user data props
        state.user.value = state.user.value
    }

    fun onChangeFullName(fullName: String?) {
        state.user.value = state.user.value?.copy(name = fullName)
    }

}
