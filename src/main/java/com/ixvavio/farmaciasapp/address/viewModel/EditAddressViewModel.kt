/*
 * Drives an address form that edits either an already saved user address or a new place chosen
 * elsewhere, both held as observable values in the shared state object. Callers first seed one of
 * the two with a setter. The per-field change handlers then replace the seeded value with an
 * updated copy, and a save entry point stores it through the user or delivery address repository.
 * Saving runs inside withLoading with the state's loading and exception holders, and a
 * caller-supplied callback is invoked on the successful path.
 */
package com.ixvavio.farmaciasapp.address.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.io.util.unmask
import kotlinx.coroutines.Job

/**
 * Each repository defaults to its create() factory, so the view model can be built with no
 * arguments, and state is public so the UI can observe it.
 */
class EditAddressViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    val state: EditAddressState = EditAddressState()
) : ViewModel() {

    /**
     * Seeding editUserAddress takes priority: every onChange handler checks it before
     * editPlaceDetail, so with both set only the user address receives edits.
     */
    fun setEditUserAddress(userAddress: Address?) {
        state.editUserAddress.value = userAddress
    }

    fun setEditPlaceDetail(placeDetail: PlaceDetail?) {
        state.editPlaceDetail.value = placeDetail
    }

    /**
     * Does nothing, callback included, when no user address was seeded.
     */
    fun editUserAddress(callback: () -> Unit) = withLoading(state.loading, state.exception) {
        state.editUserAddress.value?.apply {
            // The delivery address is read before the update so its id can be compared with the
            // stored result.
            val deliveryAddress = deliveryAddressRepository.getDeliveryAddress()

            // A null title becomes empty and dashes are stripped from the postal code, so
            // "12345-678" is sent as "12345678".
            val updatedUserAddress = userRepository.updateAddress(
                this.copy(
                    title = this.title ?: "",
                    postalCode = this.postalCode?.replace("-", "")
                )
            )
            // The delivery copy is replaced only when the edited address is the one currently
            // selected for delivery, so that copy does not keep the pre-edit data; a null update
            // result leaves it untouched.
            if (updatedUserAddress != null && updatedUserAddress.id == deliveryAddress?.id) {
                deliveryAddressRepository.setDeliveryAddress(updatedUserAddress)
            }

            callback.invoke()
        }
    }

    /**
     * Checks the seeded place before saving. The checks run in order and the first failure is
     * thrown inside withLoading, so a null place fails the neighborhood check first.
     */
    fun confirmSave(initialAddress: Boolean = false, onAddressCreated: () -> Unit) = withLoading(state.loading, state.exception) {
        val placeDetail = state.editPlaceDetail.value
        when {
            placeDetail?.neighborhood.isNullOrEmpty() -> {
                throw Exception("Infome o bairro")
            }

            placeDetail?.postalCode.isNullOrEmpty() -> {
                throw Exception("Infome o CEP")
            }

            (placeDetail?.postalCode?.length ?: 0) < 9 -> {
                // Reached when the postal code is set but shorter than nine characters; for
                // example "12345678" is eight long and fails here, while "12345-678" passes.
                throw Exception("CEP inválido")
            }

            else -> {
                // initialAddress is passed on so saveAddress can also select the new address for
                // delivery.
                saveAddress(initialAddress, onAddressCreated)
            }
        }
    }

    private fun saveAddress(initialAddress: Boolean, onAddressCreated: () -> Unit) =
        withLoading(state.loading, state.exception) {
            val placeDetail = state.editPlaceDetail.value
            val currentUser = userRepository.getCurrentUser(false)
            val userAddresses = if (currentUser == null) {
                // Without a logged-in user the address is only kept as the delivery address
                placeDetail?.apply {
                    // A missing required field makes the whole block return from withLoading, so
                    // nothing is stored and onAddressCreated is not called; the id is left empty.
                    deliveryAddressRepository.setDeliveryAddress(
                        Address(
                            id = "",
                            street = street ?: return@withLoading,
                            number = number,
                            neighborhood = neighborhood ?: return@withLoading,
                            postalCode = postalCode?.unmask() ?: return@withLoading,
                            complement = complement,
                            referencePoint = referencePoint,
                            city = city ?: return@withLoading,
                            state = state ?: return@withLoading,
                            lat = lat ?: return@withLoading,
                            lng = lng ?: return@withLoading,
                        )
                    )
                    onAddressCreated()
                }
                // Returning here keeps the no-user path from reaching the later onAddressCreated
                // call, which would otherwise run a second time.
                return@withLoading
            } else placeDetail?.run {
                // A missing required field makes run yield null instead of calling the repository.
                // That null skips the delivery selection below but still reaches onAddressCreated.
                userRepository.addUserAddress(
                    postalCode = postalCode?.unmask() ?: return@run null,
                    title = title,
                    street = street ?: return@run null,
                    number = number,
                    city = city ?: return@run null,
                    state = stateCode ?: return@run null,
                    neighborhood = neighborhood ?: return@run null,
                    complement = complement,
                    referencePoint = referencePoint,
                    lat = lat ?: return@run null,
                    lng = lng ?: return@run null,
                )
            }

            // For a first address, the saved entry whose coordinates exactly equal the place's lat
            // and lng becomes the delivery address; with no exact match, none is selected.
            if (initialAddress && userAddresses != null) {
                userAddresses.firstOrNull {
                    it.lat == placeDetail?.lat && it.lng == placeDetail?.lng
                }?.let {
                    deliveryAddressRepository.setDeliveryAddress(it)
                }
            }

            onAddressCreated()
        }

    /**
     * If neither value was seeded, the typed number is discarded; the other onChange handlers
     * follow the same rule.
     */
    fun onChangeNumber(number: String) {
        when {
            state.editUserAddress.value != null -> {
                state.editUserAddress.value =
                    state.editUserAddress.value?.copy(
                        number = number
                    )
            }

            state.editPlaceDetail.value != null -> {
                state.editPlaceDetail.value =
                    state.editPlaceDetail.value?.copy(
                        number = number
                    )
            }

            else -> {}
        }
    }

    fun onChangeComplement(complement: String) {
        when {
            state.editUserAddress.value != null -> {
                state.editUserAddress.value =
                    state.editUserAddress.value?.copy(
                        complement = complement
                    )
            }

            state.editPlaceDetail.value != null -> {
                state.editPlaceDetail.value =
                    state.editPlaceDetail.value?.copy(
                        complement = complement
                    )
            }

            else -> {}
        }
    }

    fun onChangeReferencePoint(referencePoint: String) {
        when {
            state.editUserAddress.value != null -> {
                state.editUserAddress.value =
                    state.editUserAddress.value?.copy(
                        referencePoint = referencePoint
                    )
            }

            state.editPlaceDetail.value != null -> {
                state.editPlaceDetail.value =
                    state.editPlaceDetail.value?.copy(
                        referencePoint = referencePoint
                    )
            }

            else -> {}
        }
    }

    /**
     * The postal code is stored as typed; dashes are removed only in editUserAddress, and the
     * place path passes it through unmask at save time.
     */
    fun onChangePostalCode(postalCode: String) {
        when {
            state.editUserAddress.value != null -> {
                state.editUserAddress.value =
                    state.editUserAddress.value?.copy(
                        postalCode = postalCode
                    )
            }

            state.editPlaceDetail.value != null -> {
                state.editPlaceDetail.value =
                    state.editPlaceDetail.value?.copy(
                        postalCode = postalCode
                    )
            }

            else -> {}
        }
    }

    fun onChangeNeighborhood(neighborhood: String) {
        when {
            state.editUserAddress.value != null -> {
                state.editUserAddress.value =
                    state.editUserAddress.value?.copy(
                        neighborhood = neighborhood
                    )
            }

            state.editPlaceDetail.value != null -> {
                state.editPlaceDetail.value =
                    state.editPlaceDetail.value?.copy(
                        neighborhood = neighborhood
                    )
            }

            else -> {}
        }
    }

    fun onChangeStreet(street: String) {
        when {
            state.editUserAddress.value != null -> {
                state.editUserAddress.value =
                    state.editUserAddress.value?.copy(
                        street = street
                    )
            }

            state.editPlaceDetail.value != null -> {
                state.editPlaceDetail.value =
                    state.editPlaceDetail.value?.copy(
                        street = street
                    )
            }

            else -> {}
        }
    }

    fun onChangeTitle(title: String) {
        when {
            state.editUserAddress.value != null -> {
                state.editUserAddress.value =
                    state.editUserAddress.value?.copy(
                        title = title
                    )
            }

            state.editPlaceDetail.value != null -> {
                state.editPlaceDetail.value =
                    state.editPlaceDetail.value?.copy(
                        title = title
                    )
            }

            else -> {}
        }
    }

    /**
     * Sends the analytics event named by key, calling withLoading without the state's loading and
     * exception holders.
     */
    fun sendFirebaseEvent(key: String) = withLoading {
        analyticsRepository.noPayloadEvent(key)
    }
}
