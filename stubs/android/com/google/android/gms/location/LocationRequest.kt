// A plain stand-in for Google Play services fused location requests, because the device's location
// service is outside this build (see LocationServices).
package com.google.android.gms.location

class LocationRequest {
    var priority = PRIORITY_HIGH_ACCURACY
    var interval = 0L
    var fastestInterval = 0L
    var numUpdates = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}
