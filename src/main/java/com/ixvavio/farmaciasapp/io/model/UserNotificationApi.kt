/*
 * Gson wrapper reading the notification list from the JSON key UserNotifications.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class UserNotificationApi(
    @SerializedName("UserNotifications")
    val userNotifications: List<UserNotification>
)
