/*
 * Lets the user search for an address, lists the matching place predictions and opens the map
 * screen, either with the chosen place's detail or empty through a link. The typed query goes to
 * SearchPlacesViewModel, and its state LiveData drive the screen: loading, errors, the prediction
 * list and the selected place detail. A tapped prediction comes back through onPredictionSelected,
 * which asks the view model for the detail; the placeDetail observer then navigates. The view
 * model is created in onCreate, so the view setup in onViewCreated can already read its stored
 * predictions.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.adapter.PlacePredictionsAdapter
import com.ixvavio.farmaciasapp.address.viewModel.SearchPlacesViewModel
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.SearchableActionBar
import com.ixvavio.farmaciasapp.core.ui.TextLink
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.model.PlacePrediction

/**
 * Passes itself to PlacePredictionsAdapter as listener, so taps on a row arrive in
 * onPredictionSelected.
 */
class SearchPlacesFragment : Fragment(), PlacePredictionsAdapter.AdapterListener {

    private lateinit var searchPlacesViewModel: SearchPlacesViewModel
    /**
     * Assigned in setupPlacesPredictionsList; the predictions observer writes into it, which works
     * because LiveData delivers only once the fragment is started, after onViewCreated.
     */
    private lateinit var adapter: PlacePredictionsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_places, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(titleRes = R.string.label_inform_new_address)
        setupSearchAddress()
        setupPlacesPredictionsList()
        setupLinkSearchInMap()
    }

    private fun setupLinkSearchInMap() {
        requireView().findViewById<TextLink>(R.id.linkSearchInMap).setOnClickListener {
            findNavController().safeNavigation(R.id.action_searchPlacesFragment_to_mapAddressFragment)
        }
    }

    private fun setupViewModel() {
        // Scoped to the fragment rather than its view, so fetched predictions outlive the view and
        // are restored when it is rebuilt.
        searchPlacesViewModel = ViewModelProviders.of(this).get(SearchPlacesViewModel::class.java)
        // Observers use the fragment itself as lifecycle owner, so they are registered once per
        // fragment instance.
        searchPlacesViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        searchPlacesViewModel.state.exception.observe(this, errorObserver())
        searchPlacesViewModel.state.placesPredictions.observe(this, placesPredictionsObserver())
        searchPlacesViewModel.state.placeDetail.observe(this, placeDetailObserver())
    }

    private fun setupSearchAddress() {
        // Submitting a query requests predictions, closes the keyboard and shows the footer.
        requireView().findViewById<SearchableActionBar>(R.id.searchAddress).searchListener = { query ->
            searchPlacesViewModel.getPlacesPredictions(query)
            hideKeyboard()

            requireView().findViewById<RelativeLayout>(R.id.footer).visibility = View.VISIBLE
        }
        // Clearing the search empties the predictions and hides the footer again.
        requireView().findViewById<SearchableActionBar>(R.id.searchAddress).setClearListener {
            searchPlacesViewModel.clearPredictions()
            requireView().findViewById<RelativeLayout>(R.id.footer).visibility = View.GONE
        }
        requireView().findViewById<SearchableActionBar>(R.id.searchAddress).focus = true
        // Stored predictions mean the view is being rebuilt with earlier results, so the keyboard
        // opened by the focus above is closed again.
        if (searchPlacesViewModel.state.placesPredictions.value != null)
            hideKeyboard()

    }

    private fun placesPredictionsObserver(): Observer<List<PlacePrediction>?> {
        return Observer {
            // The adapter receives the list as is, null included; only the visibility below
            // depends on its contents.
            adapter.placePredictions = it

            // A list of three predictions shows the list; null or an empty list hides it and shows
            // the no-results placeholder.
            if (it != null && it.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.placesPredictionsList).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.noResultsPlaceholder).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(R.id.placesPredictionsList).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.noResultsPlaceholder).visibility = View.VISIBLE
            }
        }
    }

    private fun placeDetailObserver(): Observer<PlaceDetail?> {
        return Observer {
            // Every emitted detail, null included, navigates to the map screen with it as
            // argument.
            findNavController().safeNavigation(SearchPlacesFragmentDirections.actionSearchPlacesFragmentToMapAddressFragment(it))
        }
    }

    private fun setupPlacesPredictionsList() {
        adapter = PlacePredictionsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.placesPredictionsList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.placesPredictionsList).adapter = adapter
        // Restores earlier results right away when the view is rebuilt, before the observer
        // delivers again.
        searchPlacesViewModel.state.placesPredictions.value?.let {
            adapter.placePredictions = it
            requireView().findViewById<RecyclerView>(R.id.placesPredictionsList).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.footer).visibility = View.VISIBLE
        }
    }

    override fun onPredictionSelected(prediction: PlacePrediction) {
        // The result is not returned here; it arrives through the placeDetail observer, which
        // performs the navigation.
        searchPlacesViewModel.getPlaceDetail(prediction)
    }

}
