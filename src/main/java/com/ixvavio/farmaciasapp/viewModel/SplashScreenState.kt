/*
 * Holds the observable outputs of the splash view model: the chosen destination, exception events
 * wrapped for one-shot delivery, and the stored device token.
 */
package com.ixvavio.farmaciasapp.viewModel

import androidx.lifecycle.MutableLiveData

import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.DeviceToken

data class SplashScreenState(
    val appState: MutableLiveData<AppState> = MutableLiveData(),
    val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent(),
    val deviceToken: MutableLiveData<DeviceToken> = MutableLiveData()
)
