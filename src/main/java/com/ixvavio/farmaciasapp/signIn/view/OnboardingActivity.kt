/*
 * Routes a user through onboarding to either the home screen or the address screen, forwarding the
 * launching intent's DEEPLINK and SMART_ACTION extras to the next screen. One path asks the view
 * model for a stored delivery address and picks the next screen from the result. The other path
 * obtains a device location through the fused location client and passes its coordinates to the
 * view model. The view model's geoAddress state then drives the move to home through an observer
 * that onCreate registers first.
 */
package com.ixvavio.farmaciasapp.signIn.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.view.AddressChoiceDialog
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.signIn.R
import com.ixvavio.farmaciasapp.signIn.viewModel.SignInMainViewModel

class OnboardingActivity : AppCompatActivity() {

    companion object {
        const val NUM_UPDATES = 1
        const val FASTEST_INTERVAL = 0L
        const val NUM_INTERVAL = 0L
    }

    private var locationManager: LocationManager? = null

    val signInMainViewModel: SignInMainViewModel by viewModels()

    private val mFusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        setupViewModel()
    }

    fun goToAddress() {
        // The branch runs inside the view model's callback, so the choice follows whatever
        // delivery address it reports back; a null address means none is stored.
        signInMainViewModel.getDeliveryAddress {
            // Missing extras yield null, but an extra of another type would make the cast throw
            // ClassCastException.
            val deeplinkParameter: Uri? = intent?.extras?.get("DEEPLINK") as Uri?
            val smartAction = intent?.extras?.get("SMART_ACTION") as SmartAction?

            if (it != null) { //Address exist
                startActivity(
                    Actions.openHome(
                        context = this@OnboardingActivity,
                        smartAction = smartAction,
                        deeplink = deeplinkParameter))
            } else { //We open address case there is no delivery address
                // Passes finish = true only on this branch; the home branch leaves the flag at its
                // default.
                startActivity(
                    Actions.openAddress(
                        context = this@OnboardingActivity,
                        finish = true,
                        smartAction = smartAction,
                        deeplink = deeplinkParameter))
            }
        }
    }

    fun sendFirebaseEvent(key: String, email: String) {
        signInMainViewModel.sendFirebaseEvent(key, email)
    }

    fun openAddress() {
        val addressChoiceDialog = AddressChoiceDialog()
        this.supportFragmentManager.beginTransaction()
            .add(addressChoiceDialog, addressChoiceDialog.tag).commit()
    }

    ////////////////////////////////////////////////////////////
    //region LOCATION
    ////////////////////////////////////////////////////////////

    private fun isLocationEnabled(): Boolean {
        // Refetches the system service on each call; the check passes when either the GPS provider
        // or the network provider is enabled.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true ||
                locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true
    }

    @SuppressLint("MissingPermission")
    private fun requestNewLocationData() {
        // Builds a one-shot high-accuracy request with zero intervals and numUpdates of 1, so
        // mLocationCallback fires at most once per call.
        val mLocationRequest = LocationRequest()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = FASTEST_INTERVAL
        mLocationRequest.fastestInterval = FASTEST_INTERVAL
        mLocationRequest.numUpdates = NUM_UPDATES

        // On a thread without a Looper, myLooper() is null and no update request is registered at
        // all.
        Looper.myLooper()?.let {
            mFusedLocationClient.requestLocationUpdates(
                mLocationRequest,
                mLocationCallback,
                it,
            )
        }

        // Rereads the cached fix after registering; while it is still null, the one-shot request
        // above delivers the fix.
        getLastLocation(requestIfMissing = false)
    }

    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // The geocoded result is not read here; it reaches the activity through the geoAddress
            // observer.
            val mLastLocation: Location = locationResult.lastLocation
            signInMainViewModel.getGeoAddress(mLastLocation.latitude, mLastLocation.longitude)
        }
    }

    @SuppressLint("MissingPermission")
    fun getLastLocation(requestIfMissing: Boolean = true) {
        if (isLocationEnabled()) {
            mFusedLocationClient.lastLocation.addOnCompleteListener { task ->
                val location: Location? = if (task.isSuccessful) task.result else null
                if (location == null) {
                    if (requestIfMissing) requestNewLocationData()
                } else {
                    // A cached fix is still geocoded, and a fresh fix is requested whenever the
                    // view model's call returns null.
                    if (signInMainViewModel.getGeoAddress(
                            location.latitude,
                            location.longitude
                        ) == null
                    ) {
                        requestNewLocationData()
                    }
                }
            }
        } else {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }
    //endregion

    ////////////////////////////////////////////////////////////
    //region VIEW MODEL SETUP
    ////////////////////////////////////////////////////////////
    private fun setupViewModel() {
        // The observer is tied to the activity's lifecycle, so addresses posted while the activity
        // is stopped are delivered when it starts again.
        signInMainViewModel.state.geoAddress.observe(this, geoAddressObserver())
    }

    private fun geoAddressObserver(): Observer<GeoAddress> =
        Observer { address ->
            address?.let {
                val deeplinkParameter: Uri? = intent?.extras?.get("DEEPLINK") as Uri?
                val smartAction = intent?.extras?.get("SMART_ACTION") as SmartAction?

                startActivity(
                    Actions.openHome(
                        context = this,
                        smartAction = smartAction,
                        deeplink = deeplinkParameter))
            }
        }

    //endregion
}
