package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.viewModel.ValidUserLoggedViewModel
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.io.model.User

/**
 * Checks the current user.
 * Next page depends on whether a user is logged in.
 */
class ValidUserLoggedFragment : Fragment() {

    private lateinit var validUserLoggedViewModel: ValidUserLoggedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is created here, before onCreateView reads the lateinit property. Its
        // observers are tied to the fragment itself, so they are registered once per fragment
        // instance.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // This only starts the lookup. Navigation happens in currentUserObserver when state.user
        // emits.
        validUserLoggedViewModel.getCurrentUser()

        // The fragment has no layout and only routes to the next screen.
        return null
    }

    /**
     * Configuramos el ViewModel, cada viewModel tiene un unico estado a los que se subscribe
     * este fragmento cada estado a un observable/observer por lade el fragmento sabrá la
     * evolución de todos los estados disponibles
     *
     * Hay 2 tipos de estados:
     *  -los mutables que tienen un valor dado siempre
     *   ej.: User, [Address], configuraciones, etc...
     *  -los eventos que son unicos y se consumen una vez sin repetirse ej.:errores y estado
     *   de carga
     */
    private fun setupViewModel() {

        validUserLoggedViewModel =
            ViewModelProviders.of(this).get(ValidUserLoggedViewModel::class.java)

        // The owner is the fragment rather than viewLifecycleOwner, because no view is ever
        // created.
        validUserLoggedViewModel.state.user.observe(this, currentUserObserver())

        validUserLoggedViewModel.state.exception.observe(this, errorObserver(this))
    }

    //region observables/observers
    private fun currentUserObserver(): Observer<User?> {

        val current = Observer<User?> {

            // A non-null user leads to the logged-in locations screen, and null leads to the
            // no-login one.
            if (it != null) {
                findNavController().safeNavigation(
                    R.id.action_validUserLoggedFragment_to_locationsLoggedFragment
                )
            } else {
                findNavController().safeNavigation(
                    R.id.action_validUserLoggedFragment_to_locationsNoLoggedFragment
                )
            }
        }

        return current
    }
    //endregion
}
