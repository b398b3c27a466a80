/*
 * Holds the notification screen's observable state: the current notification list as LiveData,
 * plus one-shot loading and exception events wrapped in Event.
 */
package com.ixvavio.farmaciasapp.notification.viewModel

import androidx.lifecycle.MutableLiveData
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.event.SingleLiveEvent
import com.ixvavio.farmaciasapp.io.model.UserNotification

data class NotificationsState(
        val notifications: MutableLiveData<List<UserNotification>> = MutableLiveData(),
        val loading: SingleLiveEvent<Event<Boolean>> = SingleLiveEvent(),
        val exception: SingleLiveEvent<Event<Exception>> = SingleLiveEvent()
)
