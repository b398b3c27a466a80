/*
 * On the first launch only, sends the Play install referrer and the device push token to Adjust.
 * The referrer arrives later through the InstallReferrerClient listener, while the token lookup
 * blocks init until it finishes.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import android.content.SharedPreferences
import com.adjust.sdk.Adjust
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.ixvavio.farmaciasapp.io.repository.DeviceTokenRepository
import kotlinx.coroutines.runBlocking

object ReferrerInitializer {

    private val deviceTokenRepository = DeviceTokenRepository.create()

    private const val FIRST_RUN = "first_run"
    private lateinit var sharedPreferences: SharedPreferences
    internal lateinit var referrerClient: InstallReferrerClient

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(FIRST_RUN, Context.MODE_PRIVATE)

        // The install referrer and push token are only reported on the first launch
        if (sharedPreferences.getBoolean(FIRST_RUN, true)) {
            // The flag is cleared before either report starts, so if a report fails it is not
            // tried again on later launches.
            sharedPreferences.edit().putBoolean(FIRST_RUN, false).apply()

            referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // Only the OK response is handled, and the connection is ended after
                            // Adjust receives the referrer string.
                            val response: ReferrerDetails = referrerClient.installReferrer
                            Adjust.getDefaultInstance().sendReferrer(response.installReferrer, context)

                            referrerClient.endConnection()
                        }
                    }
                }

                override fun onInstallReferrerServiceDisconnected() { }
            })

            // runBlocking makes init return only after syncToken has finished.
            runBlocking {
                syncToken(context)
            }
        }
    }

    /**
     * A null token is skipped, and any exception from the repository is caught and ignored, so the
     * token lookup never makes init throw.
     */
    private suspend fun syncToken(context: Context) {
        try {
            val token = deviceTokenRepository.getToken()
            token?.let { Adjust.setPushToken(it, context) }
        } catch (e: Exception) { }
    }
}
