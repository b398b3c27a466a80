/*
 * Receives Firebase push traffic for the app. A new token is stored, the device is registered with
 * the user repository and the token is handed to Adjust. Each incoming message is either dropped
 * as tracking traffic or turned into a single local notification. When tapped, that notification
 * opens the home screen, carrying a SmartAction built from the message data when there is one.
 */
package com.ixvavio.farmaciasapp.notification.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.repository.DeviceTokenRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository
import com.ixvavio.farmaciasapp.notification.R

import kotlinx.coroutines.runBlocking

class PharmacyMessagingService : FirebaseMessagingService() {

    private val deviceTokenRepository = DeviceTokenRepository.create()
    private val userRepository = UserRepository.create()

    /**
     * runBlocking holds the calling thread until all three steps finish in order; an exception
     * stops the remaining steps and is only logged.
     */
    override fun onNewToken(token: String) {
        try {
            runBlocking {
                deviceTokenRepository.insertToken(token)
                userRepository.addDevice()
                Adjust.setPushToken(token, applicationContext)
            }
        } catch (e: Exception) {
            // The tag is the literal text "javaClass", not the class name.
            e.message?.let { Log.e("javaClass", it) }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages carrying either of these keys are tracking pings from the attribution SDKs and
        // show nothing.
        if (
            remoteMessage.data.containsKey("af-uinstall-tracking") ||
            remoteMessage.data.containsKey("adjust_purpose")
        ) return
        // Data-payload fields win over the notification payload, so a data "title" replaces the
        // notification title.
        val title = remoteMessage.data["title"] ?: remoteMessage.notification?.title
        val body = remoteMessage.data["body"] ?: remoteMessage.notification?.body
        sendNotification(
            title,
            body,
            remoteMessage.data["smart_action"],
            remoteMessage.data["action"],
            remoteMessage.data["identifier"],
        )
    }

    private fun sendNotification(
        title: String?,
        body: String?,
        smartAction: String?,
        action: String?,
        identifier: String?,
    ) {
        // Precedence: a non-empty smart_action JSON is parsed into a SmartAction, otherwise a
        // non-empty action is paired with identifier, otherwise home opens with no action.
        val intent = if (!smartAction.isNullOrEmpty()) {
            Actions.openHome(
                applicationContext,
                smartAction = Gson().fromJson(smartAction, SmartAction::class.java)
            )
        } else if (!action.isNullOrEmpty()) {
            Actions.openHome(
                applicationContext,
                smartAction = SmartAction(action, identifier)
            )
        } else {
            Actions.openHome(applicationContext)
        }
        // Android 12 (S) and later require an explicit mutability flag. Request code 0 with
        // FLAG_UPDATE_CURRENT makes each new notification overwrite the extras of the previous
        // pending intent.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating the same channel again does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "farmaciasapp_push_channel",
                "farmaciasapp_push_channel_name",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat
            .Builder(this, "farmaciasapp_push_channel")
            .setColor(resources.getColor(R.color.app_notification_color))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        // Both branches post with id 0, so a new push replaces any notification still showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("farmaciasapp_push_channel")
            notificationManager.notify(0, builder.build())
        } else {
            val ncmpcompat = NotificationManagerCompat.from(this)
            ncmpcompat.notify(0, builder.build())
        }
    }
}
