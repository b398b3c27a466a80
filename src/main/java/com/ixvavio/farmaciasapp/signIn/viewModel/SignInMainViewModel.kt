/*
 * ViewModel for the sign-in flow: it confirms email OTPs, creates, fetches, caches and logs out
 * the user, reverse-geocodes a coordinate into a delivery address, and logs analytics. Methods
 * start work through withLoading and return its Job. Results are not returned. They are written
 * into the shared SignInMainState's LiveData, and most calls also pass that state's loading and
 * exception holders. The same user, loading and exception holders go to SocialLoginViewModel, so
 * base-class social logins and these methods write one user holder. Callbacks run inside the job,
 * after the state write they follow.
 */
package com.ixvavio.farmaciasapp.signIn.viewModel

import android.content.Context

import com.ixvavio.farmaciasapp.core.viewModel.SocialLoginViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.GeocoderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlinx.coroutines.Job

class SignInMainViewModel(
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val geocoderRepository: GeocoderRepository = GeocoderRepository.create(),
    override val userRepository: UserRepository = UserRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    val state: SignInMainState = SignInMainState()
) : SocialLoginViewModel(
    userRepository = userRepository,
    userLiveData = state.user,
    loading = state.loading,
    exception = state.exception
) {

    /**
     * Uses postValue for the confirmed user, while the other methods here assign value directly.
     */
    fun confirmOTP(userEmail: String, otp: String): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            state.user.postValue(
                userRepository.confirmEmailOTP(
                    userEmail,
                    otp
                )
            )
        }

    fun logSignIn(email: String): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            analyticsRepository.logSignIn(email)
        }

    /**
     * Passes only the exception holder, not loading. The callback gets the fetched address, which
     * may be null, after it is stored in state.
     */
    fun getDeliveryAddress(callback: (address: Address?) -> Unit): Job =
        withLoading(exception = state.exception) {
            val deliveryAddress = deliveryAddressRepository.getDeliveryAddress()
            state.deliveryAddress.value = deliveryAddress
            callback(deliveryAddress)
        }

    private fun setDeliveryAddress(userAddress: GeoAddress?): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            // Builds the address from the geocoded fields. The first argument is empty and some
            // slots are null. If userAddress is null, every location field is null too.
            val address = Address(
                "",
                null,
                userAddress?.street,
                userAddress?.number,
                userAddress?.neighborhood,
                userAddress?.zipcode,
                null,
                null,
                userAddress?.city,
                userAddress?.state,
                userAddress?.lat,
                userAddress?.lng
            )
            // Stores whatever the repository returns, not the locally built address.
            val updatedDeliveryAddress = deliveryAddressRepository.setDeliveryAddress(address)
            state.deliveryAddress.value = updatedDeliveryAddress
        }

    fun createUser(context: Context, name: String, phone: String, cpf: String): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            state.user.value = userRepository.createUser(name, phone, cpf, context)

        }

    fun revokeAccountRemoval(callback: () -> Unit): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            // With no loaded user, the repository is not called and the callback is never invoked.
            if (state.user.value != null) {
                state.user.value = userRepository.revokeAccountRemoval()
                callback()
            }
        }

    fun logout(callback: () -> Unit): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            // The user is cleared only after the repository logout returns. If it throws, the user
            // stays set and the callback is skipped.
            userRepository.logout()
            state.user.value = null
            callback()
        }

    fun getUser(): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            val user = userRepository.getCurrentUser()
            state.user.value = user
        }

    /**
     * Declared suspend, yet it still returns the withLoading Job. The callback fires only when a
     * user is present.
     */
    suspend fun saveUserToCache(callback: () -> Unit): Job =
        withLoading(loading = state.loading, exception = state.exception) {
            val user = state.user.value
            if (user != null) {
                userRepository.saveUserToCache(user)
                callback()
            }
        }

    /**
     * Calls withLoading with no state holders, so this event doesn't use the state's loading or
     * exception.
     */
    fun sendFirebaseEvent(
        key: String,
        email: String
    ) = withLoading {
        analyticsRepository.loginEvent(key, email)
    }

    fun getGeoAddress(
        lat: Double,
        lng: Double
    ): Job =
        withLoading(exception = state.exception) {
            // A null geocoder result leaves location, geoAddress and the delivery address
            // unchanged.
            geocoderRepository.getAddressFromLatLng(lat, lng)?.let { result ->
                setLocation(result)
                // This starts its own job and is not awaited, so geoAddress can be set before the
                // saved delivery address arrives.
                setDeliveryAddress(result)
                state.geoAddress.value = result
            }
        }

    private fun setLocation(location: GeoAddress) {
        state.location.value = location
    }

    /**
     * Integer codes that identify a sign-in method: email, Google or Facebook.
     */
    companion object {
        const val EMAIL = 1
        const val GOOGLE = 2
        const val FACEBOOK = 3
    }

}
