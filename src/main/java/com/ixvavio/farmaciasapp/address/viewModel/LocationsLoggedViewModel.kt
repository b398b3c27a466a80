package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import kotlinx.coroutines.Job

/**
 * El viewModel va interactuando con las clases Repository.
 * Simplemente se obtiene el resultado y se hace set de estados a los que los
 * observadores estan atentos
 */
class LocationsLoggedViewModel(
	private val userRepository: UserRepository = UserRepository.create(),
	private val deliveryAddressRepository: DeliveryAddressRepository =
		DeliveryAddressRepository.create(),
	private val orderRepository: OrderRepository = OrderRepository.create(),
	val state: LocationsLoggedViewState = LocationsLoggedViewState()
) : ViewModel() {

	/**
	 * Confirmar modificación dirección
	 */
	fun confirmChangeUserAddress(userAddress: Address): Job = withLoading(
		state.loading,
		state.exception
	) {

		// setDeliveryAddress wraps itself in withLoading again, using the same loading and
		// exception events.
		setDeliveryAddress(userAddress)
	}

	/**
	 * Establecer nueva dirección de envio
	 */
	private fun setDeliveryAddress(userAddress: Address): Job = withLoading(
		state.loading,
		state.exception
	) {

		// Both fields take the address the repository returns, not the argument, so observers of
		// either see the same value.
		val address = deliveryAddressRepository.setDeliveryAddress(userAddress)
		state.deliveryAddress.value = address
		state.currentDeliveryAddress.value = address
	}

	/**
	 * Obtenemos la dirección de envio seleccionada
	 */
	fun getCurrentDeliveryAddress(): Job = withLoading(
		state.loading,
		state.exception
	) {

		// Only the current selection is refreshed here, and deliveryAddress is left unchanged.
		state.currentDeliveryAddress.value = deliveryAddressRepository.getDeliveryAddress()
	}
}
