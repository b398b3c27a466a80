package com.ixvavio.farmaciasapp.core.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.gms.location.LocationServices
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.viewModel.LocationViewModel
import com.ixvavio.farmaciasapp.io.model.GeoAddress

/**
 * Base of the screens that use the device location: asks the location permission and turns the
 * device's last known position into an address.
 */
open class LocationFragment : Fragment() {

    protected val locationViewModel: LocationViewModel by viewModels()

    private val locationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) onLocationGranted()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationViewModel.state.exception.observe(this, errorObserver())
    }

    /**
     * Asks the permission when it is missing; once it is granted, onLocationGranted runs.
     */
    fun askLocationPermission() {
        if (hasLocationPermission()) onLocationGranted()
        else locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Without the permission nothing happens. Otherwise the address of the last known position
     * reaches onLocationReceived, or null when the device has no position.
     */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        if (!hasLocationPermission()) return
        LocationServices.getFusedLocationProviderClient(requireContext()).lastLocation
            .addOnCompleteListener { task ->
                val location: Location? = if (task.isSuccessful) task.result else null
                if (location == null) {
                    onLocationReceived(null)
                } else {
                    locationViewModel.getGeoAddress(location.latitude, location.longitude) {
                        onLocationReceived(it)
                    }
                }
            }
    }

    open fun onLocationGranted() {}

    open fun onLocationReceived(location: GeoAddress?) {}

    private fun hasLocationPermission() = ContextCompat.checkSelfPermission(
        requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
}
