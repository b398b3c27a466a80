/*
 * A bottom-sheet dialog that lets the user find an address either by typing a query or by using
 * the device's current position, and then opens NewAddressDialog for the chosen place or location.
 * Typed queries go to SearchPlacesViewModel, whose predictions LiveData fills the list and
 * switches it with the no-results placeholder. Tapping a prediction asks the view model for its
 * detail, and the detail observer opens the address dialog. The location button checks permission,
 * tries the fused provider's last known location and otherwise asks for one fresh update delivered
 * to mLocationCallback.
 */
package com.ixvavio.farmaciasapp.address.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context.LOCATION_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.adapter.PlacePredictionsAdapter
import com.ixvavio.farmaciasapp.address.viewModel.SearchPlacesViewModel
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.SearchableActionBar
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getSafeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.model.PlacePrediction
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.skydoves.balloon.showAlignBottom

/**
 * Also acts as the adapter's listener, so a tapped prediction comes back here through
 * onPredictionSelected.
 */
class SearchPlacesDialog : BottomSheetDialogFragment(), PlacePredictionsAdapter.AdapterListener  {

    /**
     * Filled on each isLocationEnabled call rather than once at creation.
     */
    private var locationManager: LocationManager? = null
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    private lateinit var adapter: PlacePredictionsAdapter
    private lateinit var searchPlacesViewModel: SearchPlacesViewModel
    /**
     * The detail the view model still held when the fragment was recreated, kept so its redelivery
     * can be ignored once.
     */
    private var restoredPlaceDetail: PlaceDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
        // LiveData hands its current value to a newly registered observer, so without this the
        // recreated dialog would open NewAddressDialog again for a place the user had already
        // picked.
        if (savedInstanceState != null) restoredPlaceDetail = searchPlacesViewModel.state.placeDetail.value
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
    }

    override fun onDestroy() {
        // Cancels a pending single update so the callback cannot open a dialog after this fragment
        // is destroyed.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Forces the sheet fully expanded when shown; if the material sheet view cannot be found,
        // the default collapsed behaviour stays.
        dialog?.setOnShowListener {
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.modal_search_places, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSearchAddress()
        setupPlacesPredictionsList()
        setupButtons()

        tooltip()
    }

    /**
     * The result does not return here; it arrives later through placeDetailObserver.
     */
    override fun onPredictionSelected(prediction: PlacePrediction) {
        searchPlacesViewModel.getPlaceDetail(prediction)
    }

    private fun setupViewModel() {

        // Scoped to this fragment, so the state survives configuration changes, which is what
        // makes the restore check in onCreate meaningful.
        searchPlacesViewModel =
            ViewModelProviders.of(this).get(SearchPlacesViewModel::class.java)

        // The observers are bound to the fragment lifecycle and first fire at start, after
        // onViewCreated has created the adapter and the views they touch.
        searchPlacesViewModel.state.loading.observe(
            this,
            loadingObserver(this, R.id.loading_view)
        )

        searchPlacesViewModel.state.exception.observe(
            this,
            errorObserver(this)
        )

        searchPlacesViewModel.state.placesPredictions.observe(
            this,
            placesPredictionsObserver()
        )

        searchPlacesViewModel.state.placeDetail.observe(
            this,
            placeDetailObserver()
        )

    }

    private fun setupSearchAddress() {

        // Submitting a query requests predictions and closes the keyboard so the results are
        // visible.
        requireView().findViewById<SearchableActionBar>(R.id.searchAddress)
            .searchListener = { query ->
                searchPlacesViewModel.getPlacesPredictions(query)
                hideKeyboard()
            }

        requireView().findViewById<SearchableActionBar>(R.id.searchAddress)
            .setClearListener {
                searchPlacesViewModel.clearPredictions()
            }

        requireView().findViewById<SearchableActionBar>(R.id.searchAddress)
            .focus = true

        // With predictions already held, for example after rotation, the keyboard is hidden again
        // despite the focus request just above.
        if (searchPlacesViewModel.state.placesPredictions.value != null) {
            hideKeyboard()
        }
    }

    private fun placesPredictionsObserver(): Observer<List<PlacePrediction>?> {
        return Observer {

            // The adapter gets the value even when it is null or empty; for an empty list the list
            // and confirm button are hidden and the placeholder is shown.
            adapter.placePredictions = it

            if (it != null && it.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvPlacesPredictionsList).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.noResultsInfoPlaceholder).visibility =
                    View.GONE
                requireView().findViewById<PrimaryButton>(R.id.buttonConfirmAddress).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvPlacesPredictionsList).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.noResultsInfoPlaceholder).visibility =
                    View.VISIBLE
                requireView().findViewById<PrimaryButton>(R.id.buttonConfirmAddress).visibility =
                    View.GONE
            }
        }
    }

    private fun placeDetailObserver(): Observer<PlaceDetail?> {
        return Observer {
            // Compared by identity, so only the very object restored in onCreate is skipped; the
            // field is then cleared and every later detail opens the dialog.
            if (restoredPlaceDetail != null && it === restoredPlaceDetail) {
                restoredPlaceDetail = null
                return@Observer
            }
            if (activity != null && activity!!.supportFragmentManager != null) {
                // Added on top rather than replacing, with a back stack entry, so going back
                // returns to this search sheet.
                val fragment = NewAddressDialog.newInstance(it)
                val ft = parentFragmentManager.beginTransaction()
                ft.addToBackStack("SearchPlaces").add(fragment, fragment.tag).commit()
            }
        }
    }

    private fun setupPlacesPredictionsList() {
        adapter = PlacePredictionsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvPlacesPredictionsList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvPlacesPredictionsList).adapter =
            adapter

        // Refills the list from held state right away; the placeholder and button visibility
        // follow when the observer redelivers the value at start.
        if (searchPlacesViewModel.state.placesPredictions.value != null) {
            adapter.placePredictions = searchPlacesViewModel.state.placesPredictions.value!!
            requireView().findViewById<RecyclerView>(R.id.rvPlacesPredictionsList).visibility =
                View.VISIBLE
        }
    }

    private fun setupButtons() {
        // Logs the analytics event before the permission flow, so it is sent whether or not
        // permission is later granted.
        requireView().findViewById<ImageView>(R.id.currentLocation).setOnClickListener {
            searchPlacesViewModel.sendFirebaseEvent(
                AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.CLICK_LOCATION.key
            )
            checkPermissions()
        }

        // The search bar's back arrow closes the whole sheet.
        requireView().findViewById<SearchableActionBar>(R.id.searchAddress)
            .buttonBackClick = { dismiss() }
    }

    @SuppressLint("MissingPermission")
    private fun getLastLocation() {

        // With both GPS and network providers off, the system location settings open instead;
        // nothing resumes afterwards, so the user must tap again.
        if (isLocationEnabled()) {
            // A failed task is treated like a missing last location, which is null when the
            // provider holds no recent fix.
            mFusedLocationClient.lastLocation.addOnCompleteListener { task ->
                val location = if (task.isSuccessful) task.result else null

                if (location != null) {
                    // The view model turns the Location into its location state, and that state
                    // value, not the raw fix, is passed to NewAddressDialog.
                    searchPlacesViewModel.setLocation(location)

                    // Falls back to a fresh location request when no dialog could be shown
                    searchPlacesViewModel.state.location.value?.let { latLng ->
                        if (activity != null && activity!!.supportFragmentManager != null) {
                            val fragment = NewAddressDialog.newInstance(mLocation = latLng)
                            val ft = parentFragmentManager.beginTransaction()
                            ft.addToBackStack("SearchPlaces").add(fragment, fragment.tag).commit()
                        } else null
                    } ?: requestNewLocationData()

                } else requestNewLocationData()

            }
        } else startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    @SuppressLint("MissingPermission")
    private fun requestNewLocationData() {

        // High accuracy with zero intervals and a single update means the callback fires once and
        // the request then ends by itself.
        val mLocationRequest = LocationRequest()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 0
        mLocationRequest.fastestInterval = 0
        mLocationRequest.numUpdates = 1

        // Called from a Play services task listener, which by default runs on the main thread, so
        // the main looper receives the update; with no looper no request is made.
        Looper.myLooper()?.let { looper ->
            mFusedLocationClient.requestLocationUpdates(
                mLocationRequest, mLocationCallback,
                looper
            )
        }

    }

    /**
     * Created with the fragment, so onDestroy always removes the same instance that
     * requestNewLocationData registered.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // The fix is stored in the view model and the address dialog is opened for it.
            val mLastLocation: Location = locationResult.lastLocation
            searchPlacesViewModel.setLocation(mLastLocation)
            searchPlacesViewModel.state.location.value?.let { latLng ->
                if (activity != null && activity!!.supportFragmentManager != null) {
                    val fragment = NewAddressDialog.newInstance(mLocation = latLng)
                    val ft = parentFragmentManager.beginTransaction()
                    ft.addToBackStack("SearchPlaces").add(fragment, fragment.tag).commit()
                }
            }
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created, as the
     * Activity Result API requires; only a granted fine permission continues, and a coarse-only
     * grant does nothing.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { isGranted ->
            if (isGranted[Manifest.permission.ACCESS_FINE_LOCATION] == true) getLastLocation()
        }

    private fun isLocationEnabled(): Boolean {
        // Refreshes the cached manager on every call.
        locationManager = activity?.getSystemService(LOCATION_SERVICE) as LocationManager
        return (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    private fun checkPermissions() {
        // Only the fine permission is checked, but both fine and coarse are requested together.
        if (ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else getLastLocation()
    }

    private fun tooltip() {
        // Shows the tooltip 300 ms later under the current-location button; the context check
        // skips it if the fragment has been detached by then.
        Handler(Looper.getMainLooper()).postDelayed({
            context?.let { ctx ->
                ctx.getString(R.string.label_tooltip_current_address).let { message ->
                    getTooltipsBalloon(ctx, message, getSafeLifeCycleOwner())?.let { balloon ->
                        requireView().findViewById<ImageView>(R.id.currentLocation)?.showAlignBottom(
                            balloon
                        )
                    }
                }
            }
        }, 300)
    }

}
