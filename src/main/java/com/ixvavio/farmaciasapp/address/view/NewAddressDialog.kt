/*
 * Shows a full-height bottom sheet with a map where the user picks a new address by moving the
 * camera. Once the map loads, it centres on the passed place, else on the passed location, else on
 * fixed default coordinates, and in that last case it also asks for the device location. Each
 * coordinate is turned into a GeoAddress through LocationViewModel. setLocation stores that
 * address, shows it and enables the confirm button. Camera moves clear the label and disable the
 * button until the camera stops and its centre is looked up again. Confirming opens
 * EditAddressFieldsDialog with a built PlaceDetail, or shows a warning when no street or city is
 * known.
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
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.core.dialog.MessageDialog
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.viewModel.LocationViewModel
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.PlaceDetail

class NewAddressDialog : BottomSheetDialogFragment(),
    OnMapReadyCallback,
    OnCameraIdleListener,
    OnCameraMoveListener,
    LocationListener {
    // Marca se os listeners do mapa já foram registrados
    private var isListenerActive: Boolean = false

    /**
     * Set in onCreate through setupViewModel; onMapReady and the location callbacks use it, so
     * they rely on onCreate having run first.
     */
    private lateinit var locationViewModel: LocationViewModel

    private var googleMap: GoogleMap? = null

    /**
     * The last address set by setLocation; the confirm button reads it and does nothing while it
     * is still null.
     */
    private var currentLocation: GeoAddress? = null

    /**
     * Read on first use from the "PLACE_DETAIL" argument put by newInstance; a missing or
     * differently typed value gives null.
     */
    private val placeDetail: PlaceDetail? by lazy {
        arguments?.get("PLACE_DETAIL") as? PlaceDetail
    }

    private val mLocation: Location? by lazy {
        arguments?.get("LOCATION") as? Location
    }

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val requestLocation: Int = 1

    /**
     * Taken from the activity in onCreate; if it is null, every location call below is skipped by
     * the safe calls.
     */
    private var locationManager: LocationManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Full screen dialog
        dialog?.setOnShowListener {
            // The listener runs when the dialog shows, so setting STATE_EXPANDED here opens the
            // sheet fully instead of at its peek height.
            val bottomSheetDialog = dialog as BottomSheetDialog
            val sheetInternal =
                bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener

                BottomSheetBehavior.from(sheetInternal).state = BottomSheetBehavior.STATE_EXPANDED
        }


        return inflater.inflate(R.layout.modal_new_address_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMap()
        setupButtons()
        buttonConfirmAddress()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap.apply {
            setMinZoomPreference(12f)
        }
        // Preference order is the coordinates of placeDetail, then mLocation, then the default
        // coordinates. safeLet gives null when either value is null, which falls through to the
        // next ?: run. Only the first two paths wire the current-location button.
        if(placeDetail != null) {
            safeLet(placeDetail?.lat, placeDetail?.lng){ lat, lng ->
                locationViewModel.getGeoAddress(lat, lng) {
                    setLocation(it)
                    btnCurrentLocation(it)
                }
            } ?: run {
                safeLet(mLocation?.latitude, mLocation?.longitude){ lat, lng ->
                    locationViewModel.getGeoAddress(lat, lng){
                        setLocation(it)
                        btnCurrentLocation(it)
                    }
                } ?: run {
                    // With no coordinates to use, the map starts here and device location is
                    // requested; a fix later replaces this address through onLocationReceived.
                    locationViewModel.getGeoAddress(-23.5499, -46.6340) {
                        setLocation(it)
                    }
                    askLocationPermission()
                }
            }
        } else {
            safeLet(mLocation?.latitude, mLocation?.longitude){ lat, lng ->
                locationViewModel.getGeoAddress(lat, lng){
                    setLocation(it)
                    btnCurrentLocation(it)
                }
            } ?: run {
                locationViewModel.getGeoAddress(-23.5499, -46.6340) {
                    setLocation(it)
                }
                askLocationPermission()
            }
        }
    }

    /**
     * moveCamera is false so the map is not moved again; a programmatic move would end in another
     * idle callback and another lookup.
     */
    override fun onCameraIdle() {
        googleMap?.cameraPosition?.target?.also {
            locationViewModel.getGeoAddress(it.latitude, it.longitude) { location ->
                setLocation(location, false)
            }
        }

    }

    /**
     * Blanking the label and disabling confirm while moving keeps the previous address from being
     * confirmed; onCameraIdle restores both after the lookup.
     */
    override fun onCameraMove() {
        view?.findViewById<Label>(R.id.labelNewAddress)?.text = ""
        view?.findViewById<PrimaryButton>(R.id.buttonConfirmAddress)?.isEnabled = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            requestLocation -> onLocationGranted()
        }
    }

    /**
     * Updates are removed after the first fix, so later fixes do not pull the map away from where
     * the user has dragged it.
     */
    override fun onLocationChanged(location: Location) {
        location.run {
            locationViewModel.getGeoAddress(latitude, longitude) {
                onLocationReceived(it)
            }
            locationManager?.removeUpdates(this@NewAddressDialog)
        }
    }

    /**
     * Empty bodies only satisfy the LocationListener interface.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * Also removed in onPause; calling removeUpdates again for a listener that is already removed
     * has no further effect.
     */
    override fun onDestroy() {
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        locationManager?.removeUpdates(this)
    }

    private fun setupViewModel() {
        locationViewModel = ViewModelProviders.of(this)[LocationViewModel::class.java]

        // Exceptions posted to the view model state are shown through errorObserver for as long as
        // this fragment's lifecycle allows.
        locationViewModel.state.exception.observe(this, errorObserver())
    }

    private fun setupButtons() {
        view?.findViewById<ImageView>(R.id.imageViewReturn)?.setOnClickListener {
            this.dismiss()
        }
    }
    private fun buttonConfirmAddress() {
        view?.findViewById<PrimaryButton>(R.id.buttonConfirmAddress)?.setOnClickListener {
            currentLocation?.let { location ->
                val street = location.formattedAddress?.split(",")?.first()
                val hasStreet = (location.street?.length ?: 0) != 0 || (street?.length ?: 0) != 0
                // A street from either source and a non-empty city are both required before the
                // edit dialog opens.
                if (hasStreet && (location.city?.length ?: 0) != 0) {
                    val streetName = if (location.street.isNullOrEmpty()) street else location.street
                    // id, countryCode and complement start empty. name holds only the street
                    // name.
                    val placeDetail = PlaceDetail(
                        id = "",
                        name = streetName,
                        addressDescription = location.description,
                        lat = location.lat,
                        lng = location.lng,
                        street = streetName,
                        number = location.number,
                        neighborhood = location.neighborhood,
                        postalCode = location.zipcode,
                        country = location.country,
                        countryCode = "",
                        complement = "",
                        state = location.state,
                        stateCode = location.state,
                        city = location.city
                    )
                    // Added to the activity's back stack under "NewAddress", so pressing back
                    // returns to this sheet.
                    EditAddressFieldsDialog.newInstance(
                        placeDetail
                    ).let {
                        activity?.supportFragmentManager?.beginTransaction()
                        ?.addToBackStack("NewAddress")
                        ?.add(it, it.tag)
                        ?.commit()
                    }
                } else {
                    activity?.supportFragmentManager?.let {
                        MessageDialog(
                            "Aviso",
                            getString(R.string.message_dont_indentify_street_body)
                        ).show(it, "STREET_WARNING")
                    }
                }
            }
        }
    }

    /**
     * getMapAsync calls onMapReady later on, once the map is ready.
     */
    private fun setupMap() {
        (childFragmentManager?.findFragmentById(R.id.mapNewAddress) as SupportMapFragment).getMapAsync(
            this
        )
    }

    /**
     * moveCamera defaults to true for addresses coming from outside the map; camera-idle lookups
     * pass false.
     */
    private fun setLocation(location: GeoAddress?, moveCamera: Boolean = true) {
        location?.run {
            view?.findViewById<PrimaryButton>(R.id.buttonConfirmAddress)?.isEnabled = true
            currentLocation = this
            if(moveCamera) {
                // Zoom 17 is applied together with the move; lat and lng must both be set here.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat!!, lng!!), 17f))
            }
            // The label shows "street, number" only when both are present, otherwise the full
            // formatted address.
            if(street != null && number != null) {
                view?.findViewById<Label>(R.id.labelNewAddress)?.text = "${this.street}, ${this.number}"
            } else {
                view?.findViewById<Label>(R.id.labelNewAddress)?.text = formattedAddress
            }

            // Camera listeners are registered only after the first address is set, so the initial
            // positioning does not trigger lookups; the flag keeps registration to one time.
            if(!isListenerActive) {
                googleMap?.setOnCameraIdleListener(this@NewAddressDialog)
                googleMap?.setOnCameraMoveListener(this@NewAddressDialog)
                isListenerActive = true
            }
        }
    }

    /**
     * Used for addresses from device fixes.
     */
    private fun onLocationReceived(location: GeoAddress?) {
        setLocation(location)
        googleMap?.isMyLocationEnabled = false
    }
    /**
     * The click listener captures this address, so tapping recentres on it rather than getting a
     * fresh fix; each call replaces the previous listener.
     */
    fun btnCurrentLocation(location: GeoAddress?) {
        view?.findViewById<ImageView>(R.id.btnCurrentLocation)?.setOnClickListener {
            setLocation(location)
        }
    }

    private fun onLocationGranted() {
        startLocation()
    }

    /**
     * Starts updates with no minimum time or distance, and also uses the last known fix at once if
     * there is one, so an address may arrive from both sources.
     */
    @SuppressLint("MissingPermission")
    private fun getLastKnowLocationByProvider(provider: String) {
        activity?.let { context ->
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                locationManager?.requestLocationUpdates(provider, 0L, 0f, this)
                val location = locationManager?.getLastKnownLocation(provider)
                location?.run {
                    locationViewModel.getGeoAddress(latitude, longitude) {
                        onLocationReceived(it)
                    }
                }
            }
        }
    }

    /**
     * GPS is preferred over network; if neither provider is enabled, nothing is requested and the
     * map stays where it is.
     */
    private fun startLocation() {
        when {
            locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true -> {
                getLastKnowLocationByProvider(LocationManager.GPS_PROVIDER)
            }
            locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true -> {
                getLastKnowLocationByProvider(LocationManager.NETWORK_PROVIDER)
            }
        }
    }

    /**
     * Requests the permissions only when fine location is missing; otherwise it starts location at
     * once.
     */
    private fun askLocationPermission() {
        activity?.let { context ->
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_NETWORK_STATE
                    ),
                    requestLocation
                )
            } else {
                onLocationGranted()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()

        // Nullable cast, so a missing activity leaves locationManager null instead of throwing.
        locationManager =
            activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    }

    companion object {

        /**
         * Both arguments are optional; they are stored in the bundle here and read lazily by the
         * delegated properties.
         */
        fun newInstance(
            placeDetail: PlaceDetail? = null,
            mLocation: Location? = null
        ): NewAddressDialog {
            return NewAddressDialog().apply {
                arguments = bundleOf(
                    "PLACE_DETAIL" to placeDetail,
                    "LOCATION" to mLocation
                )
            }
        }

    }
}
