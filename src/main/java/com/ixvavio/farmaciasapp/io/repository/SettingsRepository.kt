/*
 * Declares the settings contract and a factory that builds SettingRepositoryImpl with the shared
 * remote verifier and the Retrofit settings service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Settings

interface SettingsRepository {
    suspend fun getSettings(): Settings?

    companion object {
        // Each call makes a new implementation instance.
        fun create(): SettingRepositoryImpl =
            SettingRepositoryImpl(apiVerifier = RemoteApiVerifier, settingsService = RetrofitInitializer.settingsService())
    }
}
