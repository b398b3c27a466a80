/*
 * Notification record parsed by Gson; its text, date, time, image and action fields may be null.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

/**
 * Properties match same-named JSON keys, except smartAction, which is read from smart_action.
 */
data class UserNotification(
    val id: Long,
    val title: String?,
    val message: String?,
    val date: String?,
    val time: String?,
    val image: Image?,
    val icon: Image?,
    val status: NotificationStatus,
    val type: NotificationType,
    @SerializedName("smart_action")
    val smartAction: SmartAction?
)
