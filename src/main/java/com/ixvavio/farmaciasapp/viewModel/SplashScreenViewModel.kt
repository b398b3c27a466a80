/*
 * Decides where the app goes after the splash screen and manages the device push token. On
 * construction it makes sure a shopping-cart info record exists. getAppState reads the user and
 * delivery address, fetches remote config and compares the remote minimum version with the
 * built-in version to publish an AppState. Results go into the shared SplashScreenState, and every
 * call hands its exception event to withLoading.
 */
package com.ixvavio.farmaciasapp.viewModel

import android.content.Context

import androidx.lifecycle.ViewModel

import com.adjust.sdk.Adjust
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.common.RemoteConfigInitializer
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.repository.DeliveryAddressRepository
import com.ixvavio.farmaciasapp.io.repository.DeviceTokenRepository
import com.ixvavio.farmaciasapp.io.repository.OrderRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

import kotlinx.coroutines.Job

class SplashScreenViewModel(
    private val userRepository: UserRepository = UserRepository.create(),
    private val deliveryAddressRepository: DeliveryAddressRepository = DeliveryAddressRepository.create(),
    private val deviceTokenRepository: DeviceTokenRepository = DeviceTokenRepository.create(),
    private val orderRepository: OrderRepository = OrderRepository.create(),
    val state: SplashScreenState = SplashScreenState()
) : ViewModel() {

    init {
        resolveShoppingCartInfo()
    }

    private fun resolveShoppingCartInfo() = withLoading(null, state.exception) {
        val shoppingCartInfo = orderRepository.getShoppingCartInfo()
        // ShoppingCartInfo(1) is inserted only when none is stored, so building the view model
        // again adds no duplicate.
        if (shoppingCartInfo == null) orderRepository.insertShoppingCartInfo(
            ShoppingCartInfo(
                1
            )
        )
    }

    fun getAppState() = withLoading(null, state.exception) {
        // User and address are read before the remote config fetch and captured by its callback.
        val user = userRepository.getCurrentUser(true)
        val address = deliveryAddressRepository.getDeliveryAddress()
        var version = ""
        // appState is set only inside this callback, so observers get no value until the callback
        // runs.
        RemoteConfigInitializer.fetchAndActivate() {
            version = RemoteConfigInitializer.getString("android_minimum_version")
            // An empty remote value falls back to the built-in version, and an equal version is
            // not greater, so no update is forced.
            val serverVersion = version.ifEmpty { "3.15.5" }
            val isNewVersion = isServerVersionGreater(serverVersion)
            // The update check wins over everything, and a stored address routes HOME even when no
            // current user is found.
            if (isNewVersion) state.appState.value = AppState.UPDATE
            else if (address != null) state.appState.value = AppState.HOME
            else if (user != null) state.appState.value = AppState.ADDRESS
            else state.appState.value = AppState.SIGNIN
        }
    }

    // Compares major.minor.patch of the server version against the app version "3.15.5"
    internal fun isServerVersionGreater(serverVersion: String?): Boolean {
        if (serverVersion != null) {
            // A missing or non-numeric part counts as 0, so "3.15" reads as "3.15.0".
            val serverVersions = serverVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            val supportedVersions =
                "3.15.5".split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            val serverMajor = serverVersions.getOrNull(0)?.trim()?.toIntOrNull() ?: 0
            val serverMinor = serverVersions.getOrNull(1)?.trim()?.toIntOrNull() ?: 0
            val serverPatch = serverVersions.getOrNull(2)?.trim()?.toIntOrNull() ?: 0
            val supportedMajor = supportedVersions[0].toInt()
            val supportedMinor = supportedVersions[1].toInt()
            val supportedPatch = supportedVersions[2].toInt()
            // Example: "3.16.0" has equal major and minor 16 > 15, so the result is true. "3.15.5"
            // has an equal major and minor and patch 5 is not > 5, so the result is false.
            // "2.99.99" is false because major 2 < 3.
            return if (serverMajor > supportedMajor) {
                true
            } else if (serverMajor == supportedMajor) {
                if (serverMinor > supportedMinor) {
                    true
                } else serverMinor == supportedMinor && serverPatch > supportedPatch
            } else {
                false
            }
        }
        // A null server version never forces an update.
        return false
    }

    fun getDeviceToken() = withLoading(null, state.exception) {
        state.deviceToken.value = deviceTokenRepository.getDeviceToken()
    }

    fun deleteToken() = withLoading(null, state.exception) {
        deviceTokenRepository.deleteToken()
    }

    /**
     * The token is stored before addDevice runs. Adjust receives it only after both repository
     * calls return. The first withLoading parameter keeps its default here.
     */
    fun updateToken(token: String, context: Context) = withLoading(exception = state.exception) {
        deviceTokenRepository.insertToken(token)
        userRepository.addDevice()
        Adjust.setPushToken(token, context)
    }
}
