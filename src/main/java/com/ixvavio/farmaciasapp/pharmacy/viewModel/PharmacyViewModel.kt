package com.ixvavio.farmaciasapp.pharmacy.viewModel

import androidx.lifecycle.ViewModel
import com.ixvavio.farmaciasapp.core.viewModel.withLoading
import com.ixvavio.farmaciasapp.io.repository.PharmacyRepository
import kotlinx.coroutines.Job

class PharmacyViewModel(
    private val pharmacyRepository: PharmacyRepository = PharmacyRepository.create(),
    val state: PharmacyState = PharmacyState()
) : ViewModel()
{
    /**Actualiza los datos del estado de la clase con la Pharmacy solicitada
     * Invoca el Repository
     * @return el trabajo asíncrono en ejecución, NonNull*/
    fun getPharmacy(pharmacyId: Long): Job
    {
        // The loading and exception events are handed to withLoading along with the request.
        return withLoading(state.loading, state.exception) {

            //Si ya se cargó la data, no repetir solicitud
            if (state.pharmacy.value != null)
                // Assigning the cached value again re-notifies observers without calling the
                // repository. Once loaded, the cached pharmacy is kept whatever pharmacyId is
                // passed.
                state.pharmacy.value = state.pharmacy.value
            //De lo contrario, lanzar llamada asíncrona
            else
                state.pharmacy.value = pharmacyRepository.getPharmacy(pharmacyId)
        }
    }
}
