// A plain stand-in for Google Play services fused location, because the device's location service
// is outside this build. Locations come from Android's
// LocationManager: the GPS provider, else the network one.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /** The newest last-known location of the two providers, or null when neither has one. */
    val lastLocation: Task<Location?>
        get() = try {
            Tasks.forResult(providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    /** Updates stop by themselves after request.numUpdates locations. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        val provider = providers.firstOrNull { manager.isProviderEnabled(it) }
            ?: return Tasks.forException(IllegalStateException("No location provider is enabled"))
        var updatesLeft = request.numUpdates
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                if (--updatesLeft <= 0) removeLocationUpdates(callback)
                callback.onLocationResult(LocationResult(location))
            }
        }
        try {
            manager.requestLocationUpdates(provider, request.interval, 0f, listener, looper)
        } catch (e: SecurityException) {
            return Tasks.forException(e)
        }
        listeners[callback] = listener
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { manager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
