/*
 * Shows one pharmacy on a Google map along with the user's position. After the view is created,
 * the embedded map is requested asynchronously. onMapReady stores it, places the pharmacy marker
 * from the fragment arguments, centres the camera and only then asks for location permission. Once
 * permission is granted, each received location adds a user marker, and a nested adapter fills
 * marker info windows from a custom layout.
 */
package com.ixvavio.farmaciasapp.pharmacy.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.view.LocationFragment
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.pharmacy.R

class PharmacyMapFragment : LocationFragment(), OnMapReadyCallback {

    private var googleMap: GoogleMap? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pharmacy_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.label_title_see_on_map)
        setupMap()
    }

    private fun setupMap() {
        // The cast throws if the layout has no SupportMapFragment under R.id.map; the map itself
        // arrives later in onMapReady.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        // The adapter keeps the current activity, which is null when the fragment is detached, and
        // then getInfoContents returns null.
        googleMap.setInfoWindowAdapter(CustomInfoWindow(activity))
        arguments?.let {
            val pharmacyName = it.getString("pharmacyName")
            val pharmacyAddress = it.getString("pharmacyAddress")
            // Bundle.getFloat returns 0 for a missing key, so absent coordinates put the marker at
            // 0,0.
            val lat = it.getFloat("lat").toDouble()
            val lng = it.getFloat("lng").toDouble()
            val info = googleMap.addMarker(
                MarkerOptions()
                    .position(LatLng(lat, lng))
                    .title(pharmacyName)
                    .snippet(pharmacyAddress)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_pharmacy))
                    .anchor(0.5f, 0.5f)
            )
            // addMarker may return null, hence the safe call; opening the window shows name and
            // address at once.
            info?.showInfoWindow()
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 13f))
        }
        // Runs after googleMap is stored; onLocationReceived adds no user marker while googleMap
        // is null.
        askLocationPermission()
    }

    /**
     * A null location is ignored; each non-null one adds another marker without removing earlier
     * ones.
     */
    override fun onLocationReceived(location: GeoAddress?) {
        location?.let { geo ->
            googleMap?.addMarker(
                MarkerOptions()
                    .position(LatLng(geo.lat, geo.lng))
                    .title("Você")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_user))
                    .anchor(0.5f, 0.5f)
            )
        }
    }

    class CustomInfoWindow(private val activity: Activity?) : GoogleMap.InfoWindowAdapter {

        override fun getInfoContents(marker: Marker): View? {
            activity?.let {
                val view = it.layoutInflater.inflate(R.layout.row_map_pharmacy_info_window, null)
                view.findViewById<Label>(R.id.labelInfoWindowTitle).text = marker.title
                view.findViewById<Label>(R.id.labelInfoWindowDescription).text = marker.snippet
                // Only an empty, non-null snippet hides the description; a null snippet, as on the
                // user marker, leaves it visible.
                if (marker.snippet != null && marker.snippet.isEmpty()) {
                    view.findViewById<Label>(R.id.labelInfoWindowDescription).visibility = View.GONE
                } else {
                    view.findViewById<Label>(R.id.labelInfoWindowDescription).visibility =
                        View.VISIBLE
                }
                return view
            }
            return null
        }

        /**
         * Returning null keeps the default frame, so the map asks getInfoContents for the inner
         * view.
         */
        override fun getInfoWindow(marker: Marker): View? {
            return null
        }

    }

    override fun onLocationGranted() {
        startLocation()
    }
}
