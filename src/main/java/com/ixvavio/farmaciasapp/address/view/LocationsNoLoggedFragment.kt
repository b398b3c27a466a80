/*
 * Shows the locations screen for a user who is not signed in, offering sign-in, a place search and
 * a shortcut based on the device location. The view model is created and its loading and error
 * streams are observed in onCreate, before any view exists. Click listeners are wired in
 * onViewCreated because they need requireView(). Location results from the LocationFragment base
 * arrive in onLocationReceived, which passes them to the view model and updates the label. The
 * current-location button later reads the stored location to build the map screen's argument.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.viewModel.LocationsNoLoggedViewModel
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.NewTooltip
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.view.LocationFragment
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.PlaceDetail

class LocationsNoLoggedFragment : LocationFragment() {

  /**
   * Set in onCreate; reading this lateinit property before then throws.
   */
  private lateinit var locationsNoLoggedViewModel: LocationsNoLoggedViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setupViewModel()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_locations_no_logged, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupButtonHasAddress()
    setupButtonSearchPlaces()
    startLocation()
    setupButtonCurrentLocation()
    setupButtonTooltipAddress()
  }

  private fun setupViewModel() {
    locationsNoLoggedViewModel = ViewModelProviders.of(this).get(LocationsNoLoggedViewModel::class.java)
    // The fragment itself is the lifecycle owner here, not its view, so these observers stay
    // active from onCreate until the fragment is destroyed.
    locationsNoLoggedViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
    locationsNoLoggedViewModel.state.exception.observe(this, errorObserver(this))
  }

  private fun setupButtonCurrentLocation() {
    requireView().findViewById<android.widget.RelativeLayout>(R.id.layoutCurrentLocation).setOnClickListener {
      // With no stored location yet, a click asks for permission instead of navigating; once
      // permission is granted, onLocationGranted starts location again.
      if (locationsNoLoggedViewModel.state.location.value != null) {
        locationsNoLoggedViewModel.state.location.value?.let {
          // Maps the device location into the PlaceDetail shape the map screen takes. Street fills
          // both name and street, and state fills both state and stateCode.
          val placeDetail = PlaceDetail(
            id = "",
            name = it.street,
            addressDescription = it.description,
            lat = it.lat,
            lng = it.lng,
            street = it.street,
            number = it.number,
            neighborhood = it.neighborhood,
            postalCode = it.zipcode,
            country = it.country,
            countryCode = "",
            state = it.state,
            stateCode = it.state,
            city = it.city
          )
          // The built PlaceDetail reaches the map screen under the "placeDetail" argument key.
          findNavController().safeNavigation(
            LocationsNoLoggedFragmentDirections.actionLocationsNoLoggedFragmentToMapAddressFragment(placeDetail)
          )
        }
      } else {
        askLocationPermission()
      }
    }
  }

  private fun setupButtonHasAddress() {
    requireView().findViewById<android.widget.RelativeLayout>(R.id.layoutHasAddress).setOnClickListener {
      context?.let {
        // Sign-in opens as a separate activity rather than through a navigation action; with no
        // attached context the click does nothing.
        startActivity(Actions.openSignIn(it))
      }
    }
  }

  private fun setupButtonTooltipAddress() {
    requireView().findViewById<ImageView>(R.id.buttonTooltipAddress).setOnClickListener {
      // The tooltip layout is inflated anew on each click with no parent and is shown above the
      // same button that was tapped.
      val view = LayoutInflater.from(requireContext()).inflate(R.layout.tooltip_address, null)
      val imageView = requireView().findViewById<ImageView>(R.id.buttonTooltipAddress)
      NewTooltip.showCustomTooltip(imageView, view, NewTooltip.TooltipPosition.ABOVE_VIEW)
    }
  }

  private fun setupButtonSearchPlaces() {
    requireView().findViewById<android.widget.RelativeLayout>(R.id.buttonSearchPlaces).setOnClickListener {
      // Navigates by the bare action id, so no arguments are passed to the search screen.
      findNavController().safeNavigation(R.id.action_locationsNoLoggedFragment_to_searchPlacesFragment)
    }
  }

  override fun onLocationGranted() {
    startLocation()
  }

  override fun onLocationReceived(location: GeoAddress?) {
    locationsNoLoggedViewModel.setLocation(location)
    // The view model receives the value first, null included. The label shows the street only when
    // one is present; a null location or an empty street shows the not-found text.
    if (location != null && !location.street.isNullOrEmpty()) {
      requireView().findViewById<Label>(R.id.labelCurrentLocation)?.text = location.street
    } else {
      requireView().findViewById<Label>(R.id.labelCurrentLocation)?.text = getString(R.string.label_address_not_found)
    }
  }
}
