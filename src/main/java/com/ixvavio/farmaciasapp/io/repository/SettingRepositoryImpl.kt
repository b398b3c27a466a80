/*
 * Loads app settings by running the SettingsService call inside the inherited http block, then
 * takes the settings field of the response.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.SettingsService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.Settings

class SettingRepositoryImpl(
    apiVerifier: ApiVerifier,
    private val settingsService: SettingsService
) : Repository(apiVerifier), SettingsRepository {

    /**
     * A null http result gives null through the safe call.
     */
    override suspend fun getSettings(): Settings? =
        http {
            settingsService.getSettings()
        }?.settings
}
