/*
 * Loads settings from the repository into the shared AboutState, passing the state's loading and
 * exception holders to withLoading together with the fetch block.
 */
package com.ixvavio.farmaciasapp.about.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.SettingsRepository
import kotlinx.coroutines.Job

class AboutViewModel(
    private val settingsRepository: SettingsRepository = SettingsRepository.create(),
    val state: AboutState = AboutState()
) : ViewModel() {

    fun getSettings(): Job = withLoading(state.loading, state.exception) {
        // Writing through value, unlike postValue, is only allowed on the main thread.
        state.settings.value = settingsRepository.getSettings()
    }

}
