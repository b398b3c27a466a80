/*
 * Wraps Firebase Remote Config behind key constants and typed getters. Call init first: it sets a
 * one-hour minimum fetch interval, registers the XML defaults and starts a fetch-and-activate
 * without waiting for it. Until a fetched config is activated, the getters return those defaults.
 */
package com.ixvavio.farmaciasapp.io.common

import com.google.firebase.ktx.Firebase
import com.ixvavio.farmaciasapp.io.R
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

object RemoteConfigInitializer {
    const val RC_CONFIG_MINIMUM_VERSION = "android_minimum_version"
    const val RC_CONFIG_FRESHDESK_POOLING_TIME = "freshdesk_pooling_time"
    const val RC_CONFIG_FRESHDESK_POOLING_TIME_DEBUG = "freshdesk_pooling_time_debug"
    const val RC_CONFIG_COUPON = "android_enable_coupon"
    const val RC_CONFIG_COUPON_DEBUG = "android_enable_coupon_debug"
    const val RC_ENABLE_LINX = "enable_linx"
    const val RC_ENABLE_GOOGLE = "android_enable_google_login"
    const val RC_ENABLE_FACEBOOK = "android_enable_facebook_login"
    const val RC_CONFIG_DONATE = "enable_donate_mobile"
    const val RC_CONFIG_DONATE_DEBUG = "enable_donate_mobile_debug"

    fun init() {
        Firebase.remoteConfig.apply {
            val configSettings = remoteConfigSettings {
                // 3600 seconds is one hour; fetches within that window are served from the cached
                // config instead of the backend.
                minimumFetchIntervalInSeconds = 3600
            }

            setConfigSettingsAsync(configSettings)
            setDefaultsAsync(R.xml.remote_config_defaults)
            // Inside apply this resolves to the SDK's own fetchAndActivate, and neither it nor the
            // two setters above is awaited.
            fetchAndActivate()
        }
    }

    /**
     * The listener fires on success and on failure alike, so onComplete only signals that the
     * attempt finished, not that new values arrived.
     */
    fun fetchAndActivate(onComplete: (() -> Unit)? = null) {
        Firebase.remoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                onComplete?.invoke()
            }
    }

    fun getBoolean(key: String): Boolean = Firebase.remoteConfig.getBoolean(key)

    fun getString(key: String): String = Firebase.remoteConfig.getString(key)

    /**
     * Reads the raw value as bytes, so it works for keys that hold no string, boolean or number.
     */
    fun getByteArray(key: String): ByteArray = Firebase.remoteConfig.getValue(key).asByteArray()

    fun getLong(key: String): Long = Firebase.remoteConfig.getLong(key)
}
