/*
 * Wraps Settings under the JSON key "Settings" for Gson parsing.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class SettingsApi(
        @SerializedName("Settings")
        val settings: Settings
)
