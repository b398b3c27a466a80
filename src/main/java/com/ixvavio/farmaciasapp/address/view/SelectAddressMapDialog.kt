/*
 * Shows a bottom sheet with a map where the user picks an address, then passes it on to
 * EditAddressFieldsDialog. onCreate builds the view models and the LocationManager, onViewCreated
 * asks for the map asynchronously and wires the buttons, and onMapReady centers the map on the
 * saved place or on fixed default coordinates. Each reverse-geocoded result goes through
 * setLocation, which stores currentLocation, fills the label and enables confirm. Moving the
 * camera clears that state until the camera stops and the new center is geocoded. Device location
 * is one-shot: updates are removed after the first fix and whenever the fragment pauses or is
 * destroyed.
 */
package com.ixvavio.farmaciasapp.address.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.viewModel.EditAddressViewModel
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.viewModel.LocationViewModel
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl

import kotlinx.android.synthetic.main.modal_select_address_map_dialog.*

class SelectAddressMapDialog : BottomSheetDialogFragment(), OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, LocationListener {

    // region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the map callbacks, because locationViewModel is lateinit and
        // onMapReady, onCameraIdle and onLocationChanged all use it.
        setupViewModel()
        // This stays null when there is no activity, so every later use goes through a null-safe
        // call.
        locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The listener is set before the view is returned, so it is in place when the dialog first
        // shows and opens the sheet fully expanded.
        dialog?.setOnShowListener {
            val d = dialog as BottomSheetDialog
            // If the design_bottom_sheet view is not found, the sheet keeps its default state.
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.modal_select_address_map_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The buttons use synthetic view references, so they are wired here, after inflation, and
        // not in onCreate.
        setupMap()
        buttonConfirmAddress()
        setupButtons()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // The minimum zoom of 17 matches the zoom that setLocation uses, so programmatic moves
        // never fall below it.
        this.googleMap?.setMinZoomPreference(17.0f)

        val detail = placeDetail
        //Quando editar, colocar a ultima localização cadastrada
        val lat = detail?.lat;
        val lng = detail?.lng;
        // When both coordinates are present, the saved place is geocoded and the current-location
        // button is bound to that same address.
        val getLastSavedLocation = if (lat != null && lng != null) {
            locationViewModel.getGeoAddress(lat, lng) {
                setLocation(it)
                btnCurrentLocation(it)
            }
        } else null
        // Se não tiver localização colocar a localização padrão
        if (getLastSavedLocation == null) {
            // Only this default branch asks for location permission, so the device location
            // replaces the default once it arrives.
            locationViewModel.getGeoAddress(-23.5660791, -46.652984) {
                setLocation(it)
            }
            askLocationPermission()
        }
    }


    override fun onCameraIdle() {
        // If there is no map or camera target yet, nothing is geocoded.
        val geoAddress = googleMap?.cameraPosition?.target ?: return
        // Passing false leaves the camera where the user released it; moving it again would
        // trigger another idle event.
        locationViewModel.getGeoAddress(geoAddress.latitude, geoAddress.longitude) { setLocation(it, false) }
    }

    override fun onCameraMove() {
        // Confirm is disabled while the map moves, so a stale address cannot be confirmed.
        // setLocation enables it again after the idle geocode returns.
        labelAddressSelect.text = ""
        buttonConfirmSelectAddress.isEnabled = false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the request code 1 is handled. Grant results are not read here, because
        // getLastKnowLocationByProvider checks the permission again before it uses the provider.
        if (requestCode == requestLocation) {
            onLocationGranted()
        }
    }

    override fun onLocationChanged(location: Location) {
        locationViewModel.getGeoAddress(location.latitude, location.longitude) {
            onLocationReceived(it)
        }
        // Updates are removed after the first fix, which makes device location a single reading
        // rather than tracking.
        locationManager?.removeUpdates(this)
    }

    override fun onProviderEnabled(provider: String) { /*     Not Implemented       */
    }

    override fun onProviderDisabled(provider: String) { /*        Not Implemented      */
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) { /*           Not Implemented      */
    }

    override fun onDestroy() {
        // This mirrors onPause, so the listener never outlives the fragment. Updates are only
        // requested again through startLocation.
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        locationManager?.removeUpdates(this)
    }
    // endregion

    // region Properties and Binds
    private lateinit var locationViewModel: LocationViewModel
    private lateinit var editAddressViewModel: EditAddressViewModel
    // The same code is passed to requestPermissions and matched in onRequestPermissionsResult.
    private val requestLocation = 1
    // This is the last resolved address and the only input of the confirm button. It is null until
    // the first geocode result arrives.
    private var currentLocation: GeoAddress? = null
    private var locationManager: LocationManager? = null
    private var googleMap: GoogleMap? = null
    // Ensures the camera listeners are attached only once, on the first setLocation call.
    private var isListenerActive = false
    // This is read lazily from the arguments and is null if the key is missing or holds something
    // other than a PlaceDetail.
    private val placeDetail by lazy {
        val detail = arguments?.get(PLACE_DETAIL) as? PlaceDetail
        detail
    }

    // endregion

    //region Setups
    private fun setupViewModel() {
        locationViewModel = ViewModelProviders.of(this).get(LocationViewModel::class.java)
        locationViewModel.state.exception.observe(this, errorObserver())

        editAddressViewModel =  ViewModelProviders.of(this).get(EditAddressViewModel::class.java)
        editAddressViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        editAddressViewModel.state.exception.observe(this, errorObserver())
    }

    private fun setupMap() {
        // The cast throws if mapNew is missing or is not a SupportMapFragment.
        val mapFragment = childFragmentManager.findFragmentById(R.id.mapNew) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    private fun buttonConfirmAddress() {
        buttonConfirmSelectAddress.setOnClickListener {
            // The analytics event is sent on every click, before any validation.
            editAddressViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.SAVE_ADDRESS.key)

            // With no resolved address yet, the click only sends the event.
            currentLocation?.let {
                // If street or city is missing, a warning is shown and this dialog stays open.
                if (it.street.isNullOrEmpty() || it.city.isNullOrEmpty()) {
                    activity?.let { it2 ->
                        val manager = it2.supportFragmentManager
                        MessageDialog("Aviso", getString(R.string.message_dont_indentify_street_body)).show(manager, "STREET_WARNING")
                    }
                    return@setOnClickListener
                }
                // id, countryCode and complement are left empty. name repeats the street, and
                // stateCode gets the same value as state.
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
                    complement = "",
                    state = it.state,
                    stateCode = it.state,
                    city = it.city
                )
                activity?.let {
                    val manager = it.supportFragmentManager
                    val modal = EditAddressFieldsDialog.newInstance(placeDetail)
                    // The next dialog is shown under this fragment's tag before this one dismisses
                    // itself.
                    modal.show(manager, tag)
                    this@SelectAddressMapDialog.dismiss()
                }
            }
        }
    }

    private fun setupButtons() {
        imageViewReturnMapSelect.setOnClickListener {
            activity?.let {
                val manager = it.supportFragmentManager
                // Going back reopens the fields dialog with the detail this dialog received, so
                // any point chosen on the map is discarded.
                val modal = EditAddressFieldsDialog.newInstance(placeDetail)
                modal.show(manager, tag)
                this@SelectAddressMapDialog.dismiss()

            }

        }
    }
    //endregion

    // region Functions
    private fun setLocation(location: GeoAddress?, moveCamera: Boolean = true) {
        // A null result is ignored and leaves the previous address and button state as they were.
        location?.let {
            labelAddressSelect.text = ""
            buttonConfirmSelectAddress?.isEnabled = true
            currentLocation = it

            if (moveCamera) {
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.lat, it.lng), 17.0f))
            }

            // For example, street "Rua A", number "10", neighborhood "Centro", city "X" and state
            // "SP" give "Rua A, 10 - Centro - X - SP". Without a street or number, the formatted
            // address is shown.
            if (it.street != null && it.number != null) {
                labelAddressSelect?.text = "${it.street}, ${it.number} - ${it.neighborhood} - ${it.city} - ${it.state}"
            } else {
                labelAddressSelect.text = it.formattedAddress
            }


            // Attaching the listeners only after the first address means earlier camera moves do
            // not trigger reverse geocoding.
            if (!isListenerActive) {
                googleMap?.setOnCameraIdleListener(this)
                googleMap?.setOnCameraMoveListener(this)
                isListenerActive = true
            }
        }
    }

    private fun onLocationReceived(geoAddress: GeoAddress) {
        setLocation(geoAddress)
        // Turns off the map's built-in my-location layer once the position has been placed through
        // setLocation.
        googleMap?.isMyLocationEnabled = false
    }

    private fun btnCurrentLocation(geoAddress: GeoAddress) {
        // The button captures the saved address, so each click re-centers on it and moves the
        // camera.
        btnCurrentLocation.setOnClickListener {
            setLocation(geoAddress)
        }
    }

    @SuppressLint("MissingPermission")
    private fun onLocationGranted() {
        startLocation()
    }

    @SuppressLint("MissingPermission")
    private fun getLastKnowLocationByProvider(provider: String) {
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager?.requestLocationUpdates(provider, 0, 0f, this)
                val location = locationManager?.getLastKnownLocation(provider)
                location?.let {
                    locationViewModel.getGeoAddress(it.latitude, it.longitude) {
                        onLocationReceived(it)
                    }
                }
            }
        }
    }

    private fun startLocation() {
        // GPS is preferred over network. If neither provider is enabled, nothing happens and the
        // map keeps its current address.
        if (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
            getLastKnowLocationByProvider(LocationManager.GPS_PROVIDER)
        } else if (locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
            getLastKnowLocationByProvider(LocationManager.NETWORK_PROVIDER)
        }
    }

    private fun askLocationPermission() {
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // All three permissions are requested under requestLocation. The result comes back
                // through onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE), requestLocation)
            } else {
                onLocationGranted()
            }
        }
    }
    //endregion

    companion object {
        private const val PLACE_DETAIL = "PLACE_DETAIL"
        /**
         * The detail is stored under PLACE_DETAIL and read lazily through placeDetail. It must be
         * a type that bundleOf accepts, otherwise bundleOf throws.
         */
        fun newInstance(placeDetail: PlaceDetail): SelectAddressMapDialog {
            val dialog = SelectAddressMapDialog()
            val bundle = bundleOf(PLACE_DETAIL to placeDetail)
            dialog.arguments = bundle
            return dialog
        }
    }
}
