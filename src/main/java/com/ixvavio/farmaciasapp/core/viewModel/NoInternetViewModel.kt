/*
 * Loads the current user and then the delivery address inside withLoading, which gets the state's
 * exception event. Both values are posted together as one pair to state.userAndAddress.
 */
package com.ixvavio.farmaciasapp.core.viewModel

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlinx.coroutines.Job

class NoInternetViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    val state: NoInternetState = NoInternetState(),
) : ViewModel() {

    fun getCurrentUserAndAddress(): Job = withLoading(
        exception = state.exception
    ) {
        val user = userRepository.getCurrentUser()
        val address = deliveryAddressRepository.getDeliveryAddress()
        // postValue can be called off the main thread; a null user or address is posted unchanged
        // inside the pair.
        state.userAndAddress.postValue(user to address)
    }
}
