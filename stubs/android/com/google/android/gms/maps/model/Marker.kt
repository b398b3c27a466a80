// A plain stand-in for the Google Maps SDK markers, because the map is a renderer this build does
// not run. The icon and anchor only matter for drawing.
// showInfoWindow asks the map's InfoWindowAdapter for the window's view, as the map does.
package com.google.android.gms.maps.model

import android.view.View
import com.google.android.gms.maps.GoogleMap

class BitmapDescriptor internal constructor(internal val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    internal var position: LatLng? = null
    internal var title: String? = null
    internal var snippet: String? = null
    internal var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun anchor(u: Float, v: Float) = this
}

class Marker internal constructor(private val map: GoogleMap, options: MarkerOptions) {
    val position: LatLng? = options.position
    val title: String? = options.title
    val snippet: String? = options.snippet
    internal var infoWindow: View? = null

    fun showInfoWindow() {
        infoWindow = map.infoWindowAdapter?.let { it.getInfoWindow(this) ?: it.getInfoContents(this) }
    }
}
