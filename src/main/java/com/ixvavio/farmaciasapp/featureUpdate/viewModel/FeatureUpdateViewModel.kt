/*
 * Sends a named analytics event enriched with the delivery address coordinates and the current
 * user's id. Each repository defaults to its create() factory, so the view model can be built
 * without arguments.
 */
package com.ixvavio.farmaciasapp.featureUpdate.viewModel

import androidx.lifecycle.ViewModel

import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlinx.coroutines.Job

class FeatureUpdateViewModel(
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val userRepository: UserRepository = UserRepository.create(),
    val state: FeatureUpdateMainState = FeatureUpdateMainState(),
) : ViewModel() {


    /**
     * Runs the lookups and the send inside withLoading and returns its Job. The address and the
     * user are read in turn before the payload goes out.
     */
    fun sendEvent(event: String): Job = withLoading {
        val address = deliveryAddressRepository.getDeliveryAddress()
        val lat = address?.lat
        val lng = address?.lng
        val user = userRepository.getCurrentUser()
        // With no current user the id is an empty string, while a missing address passes null lat
        // and lng unchanged.
        val userId = user?.id ?: ""
        analyticsRepository.unloggedPayload(event, userId, lat, lng)
    }
}
