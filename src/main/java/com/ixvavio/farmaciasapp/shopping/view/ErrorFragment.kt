/*
 * Shows an error screen in the shopping flow, with an optional message from its navigation
 * arguments and a button that calls finish. In onCreate it binds to the activity-scoped
 * ShoppingCartViewModel and observes its loading and exception state. The view is inflated and
 * filled later, in onCreateView and onViewCreated.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel

class ErrorFragment : Fragment() {

    private lateinit var shoppingCartViewModel: ShoppingCartViewModel
    private val args: ErrorFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When no message was passed, the label keeps the text from the layout.
        args.messageError?.let {error ->
            requireView().findViewById<Label>(R.id.labelOrderProcessingOverview).text = error
        }
        setupUi()
    }

    private fun setupUi() {
        requireView().findViewById<PrimaryButton>(R.id.orderProcessingMainButton).setOnClickListener {
            finish()
        }
    }

    private fun setupViewModel() {
        activity?.let {
            // Scoped to the activity, so this fragment gets the same instance and state as other
            // fragments of that activity.
            shoppingCartViewModel = ViewModelProviders.of(it)
                .get(ShoppingCartViewModel::class.java)
        }
        // Removes shoppingCart observers owned by this fragment. The observers below use the
        // fragment, not its view, as lifecycle owner, which lets them be registered in onCreate
        // before any view exists.
        shoppingCartViewModel.state.shoppingCart.removeObservers(this)
        shoppingCartViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        shoppingCartViewModel.state.exception.observe(this, errorObserver(this))
    }
}
