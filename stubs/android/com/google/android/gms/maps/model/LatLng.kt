// A plain stand-in for the Google Maps SDK coordinates, because the map is a renderer this build
// does not run. The Places stand-in uses LatLng too.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
