/*
 * Drives the main menu screen by running repository work through withLoading and writing the
 * results into the shared MainMenuState, whose holders the screen observes. The current user
 * decides between the logged and not-logged menu types. Delivery address and polling messages come
 * back wrapped in Event, while the analytics and event calls only send data.
 */
package com.ixvavio.farmaciasapp.home.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.home.view.MenuType
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepository
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.TicketsRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

/**
 * Each dependency defaults to its create() factory and can be swapped through the constructor;
 * passing in a state lets a caller observe the same holders.
 */
class MainMenuViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val analyticsRepository: AnalyticsRepository = AnalyticsRepository.create(),
    private val freshdeskRepository: TicketsRepository = TicketsRepository.create(),
    private val eventRepository: EventRepository = EventRepository.create(),
    val state: MainMenuState = MainMenuState()
) : ViewModel() {

    fun changeMenuTypeTo(menuType: MenuType) {
        // postValue hands the value to the main thread, so this may be called off it; if several
        // posts land before that runs, observers see only the last.
        state.screenType.postValue(menuType)
    }

    fun getHomeScreenType() = withLoading {
        val user = userRepository.getCurrentUser()
        // A null current user selects MENU_NOT_LOGGED; any non-null user selects MENU_LOGGED.
        changeMenuTypeTo(if (user == null) MenuType.MENU_NOT_LOGGED else MenuType.MENU_LOGGED)
    }

    fun logout(callback: () -> Unit) = withLoading {
        userRepository.logout()
        // The callback runs only after logout returns, inside the same withLoading block.
        callback.invoke()
    }

    /**
     * Only the address and message methods pass this state's loading and exception holders to
     * withLoading.
     */
    fun getDeliveryAddress() = withLoading(loading = state.loading, exception = state.exception) {
        val address = deliveryAddressRepository.getDeliveryAddress()
        state.deliveryAddress.value = Event(address)
    }

    fun setDeliveryAddress(userAddress: Address) =
        withLoading(loading = state.loading, exception = state.exception) {
            val address = deliveryAddressRepository.setDeliveryAddress(userAddress)
            // The repository's returned address is published, not the argument, and it may be null
            // since the holder carries Address?.
            state.deliveryAddress.value = Event(address)
        }

    fun sendFirebaseEvent(key: String) = withLoading {
        analyticsRepository.noPayloadEvent(key)
    }

    fun sendEventOtherLinx() = withLoading {
        val user = userRepository.getCurrentUser()
        // With no current user both id and email are null, and the event is still sent.
        val body = UserLinx(user?.id, user?.email)
        eventRepository.sendEventLinx("other", body)
    }

    fun updateMessage() = withLoading(loading = state.loading, exception = state.exception) {
        val list = freshdeskRepository.getPollingMessage()
        state.updateMessages.value = Event(list)
    }
}
