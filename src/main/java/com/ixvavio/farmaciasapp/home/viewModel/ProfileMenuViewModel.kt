package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

/**
 * View model for the profile menu, this class is responsible for retrieving the current logged in
 * user of the application, reading and storing the delivery address and dispatching the logout action.
 *
 * @param userRepository User repository from where the current user will be retrieved
 * @param addressRepository Repository from where the delivery address is read and stored
 * @param state State holding the live data filled by this view model
 *
 * @see com.ixvavio.farmaciasapp.io.repository.UserRepository
 */
class ProfileMenuViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val addressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    val state: ProfileMenuState = ProfileMenuState()
) : ViewModel() {

    fun getCurrentUser() = withLoading(state.loading, state.exception) {
        val user = userRepository.getCurrentUser()
        // Assigning value rather than posting it requires this block to run on the main thread.
        state.user.value = user
    }

    /**
     * The callback runs only after logout() returns; if logout() throws, the callback is skipped.
     */
    fun logout(callback: () -> Unit) = withLoading(state.loading, state.exception) {
        userRepository.logout()
        callback()
    }

    fun getBadges() = withLoading(state.loading, state.exception) {
        state.badges.value = userRepository.getBadges()
    }

    fun getDeliveryAddress() = withLoading(state.loading, state.exception) {
        state.deliveryAddress.value = addressRepository.getDeliveryAddress()
    }

    /**
     * The stored address is not written back to state.deliveryAddress, so observers see it only
     * after getDeliveryAddress() runs again.
     */
    fun setDeliveryAddress(address: Address) = withLoading(state.loading, state.exception) {
        addressRepository.setDeliveryAddress(address)
    }
}
