// A plain stand-in for Google Play services fused location results, because the device's location
// service is outside this build (see LocationServices).
package com.google.android.gms.location

import android.location.Location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) = Unit
}

class LocationResult internal constructor(val lastLocation: Location)
