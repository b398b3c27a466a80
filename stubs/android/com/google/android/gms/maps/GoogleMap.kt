// A plain stand-in for the Google Maps SDK map, because the map is a renderer this build does not
// run. It keeps its camera as told and its markers, and
// after each move reports the move and then idle on the main thread to the listeners set when
// the move was made. Nothing is drawn, so the target bounds and the my-location layer are only kept.
package com.google.android.gms.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var isMyLocationEnabled = false
    internal var targetBounds: LatLngBounds? = null
    internal val markers = mutableListOf<Marker>()
    internal var infoWindowAdapter: InfoWindowAdapter? = null
    internal var onMapClickListener: OnMapClickListener? = null
    private var onCameraMoveListener: OnCameraMoveListener? = null
    private var onCameraIdleListener: OnCameraIdleListener? = null
    private val mainThread = Handler(Looper.getMainLooper())

    // The app sets the zoom limits both as properties and through the setters.
    var minZoomPreference = 2f
        @JvmName("minZoomPreference") set
    var maxZoomPreference = 21f
        @JvmName("maxZoomPreference") set

    fun setMinZoomPreference(zoom: Float) {
        minZoomPreference = zoom
    }

    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) {
        targetBounds = bounds
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, maxOf(minZoomPreference, minOf(maxZoomPreference, update.zoom)))
        val move = onCameraMoveListener
        val idle = onCameraIdleListener
        mainThread.post {
            move?.onCameraMove()
            idle?.onCameraIdle()
        }
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        onCameraMoveListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        onCameraIdleListener = listener
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        onMapClickListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun addMarker(options: MarkerOptions): Marker? = Marker(this, options).also { markers.add(it) }
}
