/*
 * Lets the user pick an address by panning a map and then hands it to the edit-address screen as a
 * PlaceDetail. When the map is ready it centres on the passed place, or on the default coordinates
 * and then asks for location permission. Every resolved GeoAddress goes through setLocation, which
 * stores it in currentLocation, shows it in the action bar and enables the confirm button. Camera
 * movement hides the tooltip and disables confirm. When the camera stops, the target is
 * reverse-geocoded through locationViewModel. Camera listeners are attached only after the first
 * address has been applied.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.NoCornersButton
import com.ixvavio.farmaciasapp.core.ui.Tooltip
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.view.LocationFragment
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.PlaceDetail

class MapAddressFragment : LocationFragment(), OnMapReadyCallback, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnCameraMoveListener {
    /**
     * Null until onMapReady runs, and every use goes through ?., so map calls made before then do
     * nothing.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Last address applied by setLocation, and the only source the confirm button reads.
     */
    private var currentLocation: GeoAddress? = null
    /**
     * Keeps the camera listeners from being registered more than once.
     */
    private var isListenerActive = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_map_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar()
        setupMap()
        setupButtonConfirmLocation()
    }

    /**
     * Passes false because the camera already sits on the target the user chose, so applying the
     * result must not move it again.
     */
    override fun onCameraIdle() {
        googleMap?.cameraPosition?.target?.let { target ->
            locationViewModel.getGeoAddress(target.latitude, target.longitude) { it.setLocation(false) }
        }
    }

    /**
     * While the map moves, the shown address is stale, so it is hidden and confirm stays disabled
     * until the idle lookup's setLocation enables it again.
     */
    override fun onCameraMove() {
        requireView().findViewById<Tooltip>(R.id.tooltipLoaction)?.visibility = View.GONE

        setupActionBar(titleString = "", subtitleString = "")
        requireView().findViewById<NoCornersButton>(R.id.buttonConfirmLocation)?.isEnabled = false
    }

    /**
     * DEFAULT_ZOOM is also the minimum zoom, so the user can zoom in but not out past 17.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap.apply {
            minZoomPreference = DEFAULT_ZOOM
        }

        // If lat or lng is null, the inner let chain yields null, so the elvis fallback also runs.
        // The map then uses the default point, as it does when there is no place or no arguments.
        arguments?.let {
            MapAddressFragmentArgs.fromBundle(it).placeDetail?.let { place ->
                place.lat?.let { lat ->
                    place.lng?.let { lng ->
                        locationViewModel.getGeoAddress(lat, lng) { address ->
                            address.setLocation()
                        }
                    }
                }
            } ?: run {
                locationViewModel.getGeoAddress(
                    DEFAULT_LAT,
                    DEFAULT_LNG
                ) { address -> address.setLocation() }
                // Permission is only requested when no usable place was passed in.
                askLocationPermission()
            }
        } ?: run {
            locationViewModel.getGeoAddress(
                DEFAULT_LAT,
                DEFAULT_LNG
            ) { address -> address.setLocation() }
            askLocationPermission()
        }
    }

    /**
     * A null location is ignored by setLocation, but the my-location layer is enabled anyway.
     */
    override fun onLocationReceived(location: GeoAddress?) {
        location.setLocation()
        googleMap?.isMyLocationEnabled = true
    }

    override fun onLocationGranted() {
        startLocation()
    }

    private fun setupButtonConfirmLocation() {
        requireView().findViewById<NoCornersButton>(R.id.buttonConfirmLocation).setOnClickListener {
            // With no resolved address yet, a click does nothing.
            currentLocation?.let { location ->
                if (location.street.isNullOrEmpty() || location.city.isNullOrEmpty()) {
                    // The dialog needs a fragment manager, but in either case the click returns
                    // without navigating.
                    fragmentManager?.let { fm ->
                        MessageDialog(
                            "Aviso",
                            "Não conseguimos identificar sua rua, por favor ajuste o endereço."
                        ).show(
                            fm,
                            "STREET_WARNING"
                        )
                    }
                    return@setOnClickListener
                }
                // Arguments are positional for PlaceDetail: street fills two slots, state fills
                // two, and the first and eleventh are empty strings.
                PlaceDetail(
                    "",
                    location.street,
                    location.description,
                    location.lat,
                    location.lng,
                    location.street,
                    location.number,
                    location.neighborhood,
                    location.zipcode,
                    location.country,
                    "",
                    location.state,
                    location.state,
                    location.city
                ).let {
                    // No existing Address is passed, only the newly built PlaceDetail.
                    findNavController().safeNavigation(
                        MapAddressFragmentDirections.actionMapAddressFragmentToEditAddressFragment(
                            userAddress = null,
                            placeDetail = it,
                        )
                    )
                }
            }
        }
    }

    /**
     * getMapAsync later calls onMapReady with the map.
     */
    private fun setupMap() {
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    /**
     * A null receiver is ignored. Otherwise it builds the subtitle from neighborhood, city and
     * state, so "Centro", "Campinas", "SP" gives "Centro, Campinas - SP".
     */
    private fun GeoAddress?.setLocation(moveCamera: Boolean = true) {
        this?.let { location ->
            setupActionBar(titleString = "", subtitleString = "")

            requireView().findViewById<NoCornersButton>(R.id.buttonConfirmLocation)?.isEnabled =
                true

            with(location) {
                currentLocation = this

                // On the first call this runs before the listeners exist, so the initial jump
                // triggers neither a move nor an idle lookup.
                if (moveCamera) googleMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(lat, lng),
                        DEFAULT_ZOOM
                    )
                )
                this@MapAddressFragment.setupActionBar(
                    titleString = location.street,
                    subtitleString = "$neighborhood, $city - $state"
                )

            }

            // Listeners are attached only after an address has been shown. Later camera changes
            // therefore always have a current address to replace.
            if (!isListenerActive) {
                isListenerActive = true
                googleMap?.apply {
                    setOnCameraIdleListener(this@MapAddressFragment)
                    setOnCameraMoveListener(this@MapAddressFragment)
                }
            }
        }
    }

    companion object {
        /**
         * Fallback centre used when no place arrives through the arguments.
         */
        const val DEFAULT_LAT = -23.5660791
        const val DEFAULT_LNG = -46.652984
        const val DEFAULT_ZOOM = 17F
    }
}
