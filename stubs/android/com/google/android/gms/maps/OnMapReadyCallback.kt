// A plain stand-in for the Google Maps SDK callback, because the map is a renderer this build does
// not run.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
