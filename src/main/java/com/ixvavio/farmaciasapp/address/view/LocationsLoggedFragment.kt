/*
 * Shows a logged-in user's saved addresses in a list and lets them pick, edit or delete one, or
 * start from a new place or the device location. Two view models feed it. The activity-scoped one
 * holds the address list shared with other screens. The fragment-scoped one holds the chosen and
 * current delivery addresses. Their LiveData is observed from onCreate and written into an adapter
 * built in onViewCreated. A non-null delivery address opens the home screen, and the edit dialog
 * reports back through a fragment result that either deletes the address or marks it undeletable.
 */
package com.ixvavio.farmaciasapp.address.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.adapter.LoggedUserAddressesAdapter
import com.ixvavio.farmaciasapp.address.viewModel.LocationsLoggedViewModel
import com.ixvavio.farmaciasapp.address.viewModel.UserAddressesSharedViewModel
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.view.LocationFragment
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.model.SmartAction

class LocationsLoggedFragment : LocationFragment(),
    LoggedUserAddressesAdapter.AdapterListener {

    /**
     * Taken from the activity so the address list outlives this fragment; it is assigned only when
     * an activity is attached, otherwise setupViewModel's next line fails on the uninitialised
     * lateinit.
     */
    private lateinit var userAddressesSharedViewModel: UserAddressesSharedViewModel
    private lateinit var locationsLoggedViewModel: LocationsLoggedViewModel

    /**
     * Created in onViewCreated, while the observers that write to it are registered in onCreate;
     * this works because LiveData delivers only once the fragment is STARTED, after the view
     * exists.
     */
    private lateinit var adapter: LoggedUserAddressesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_locations_logged, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(titleRes = R.string.title_my_address)

        setupLoggedUserAddressesList()

        // Fetches only when the shared list has never been loaded, so coming back to this screen
        // reuses the cached list instead of reloading it.
        if (userAddressesSharedViewModel.state.userAddresses.value == null) {
            userAddressesSharedViewModel.getUserAddresses()
        }

        startLocation()

        // Runs on every view creation; the result feeds the adapter and the delete guard in
        // setupFragmentListener.
        locationsLoggedViewModel.getCurrentDeliveryAddress()

        setupFragmentListener()
    }

    private fun setupViewModel() {
        activity?.let {
            userAddressesSharedViewModel =
                ViewModelProviders.of(it).get(UserAddressesSharedViewModel::class.java)
        }

        // Both view models drive the same loading view and error handling, and every observer uses
        // the fragment itself as lifecycle owner, registered once per fragment instance.
        userAddressesSharedViewModel.state.loading.observe(
            this,
            loadingObserver(this, R.id.loading_view)
        )
        userAddressesSharedViewModel.state.exception.observe(this, errorObserver(this))
        userAddressesSharedViewModel.state.userAddresses.observe(this, userAddressesObserver())

        locationsLoggedViewModel = ViewModelProviders.of(this).get(LocationsLoggedViewModel::class.java)
        locationsLoggedViewModel.state.loading.observe(
            this,
            loadingObserver(this,R.id.loading_view)
        )

        locationsLoggedViewModel.state.exception.observe(this, errorObserver(this))
        locationsLoggedViewModel.state.deliveryAddress.observe(this, deliveryAddressObserver())
        locationsLoggedViewModel.state.currentDeliveryAddress.observe(this,currentDeliveryAddress())

    }

    private fun currentDeliveryAddress(): Observer<Address?> {
        return  Observer {
            adapter.deliveryAddress = it
        }
    }

    private fun deliveryAddressObserver(): Observer<Address?> {
        return Observer { address ->
            if (address != null) {
                // Forwards the DEEPLINK and SMART_ACTION extras of the activity's launching intent
                // unchanged, either possibly null; a null address does nothing.
                val deeplink = activity?.intent?.extras?.get("DEEPLINK") as Uri?
                val smartAction = activity?.intent?.extras?.get("SMART_ACTION") as SmartAction?
                startActivity(Actions.openHome(context = requireContext(),smartAction = smartAction,deeplink = deeplink))
            }
        }
    }

    private fun userAddressesObserver(): Observer<List<Address>?> {
        return Observer { addressesResults ->
            adapter.userAddresses = addressesResults
            // The no-address layout shows for a null or empty list, e.g. a list of two addresses
            // hides it.
            view!!.findViewById<View>(R.id.layoutNoAddress).visibility =
                if (addressesResults.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun setupLoggedUserAddressesList() {
        adapter = LoggedUserAddressesAdapter(this)
        view!!.findViewById<RecyclerView>(R.id.loggedUserAdrressesList).layoutManager =
            LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.loggedUserAdrressesList).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.loggedUserAdrressesList).setHasFixedSize(true)
        (userAddressesSharedViewModel.state.userAddresses.value)?.let { addressesResults ->
            adapter.userAddresses = addressesResults
            // Fills the adapter at once when the shared list is already cached; a null value skips
            // this block.
            view!!.findViewById<View>(R.id.layoutNoAddress).visibility =
                if (addressesResults.isNotEmpty()) View.GONE else View.VISIBLE
        }
    }

    // The current delivery address can't be deleted; any other one is deleted right away
    private fun setupFragmentListener() {
        setFragmentResultListener("EditOrDeleteAddressDialog_Listener") { _, bundle ->
            val result = bundle.getSerializable("USER_ADDRESS") as Address
            // Compares ids against the fragment-scoped current delivery address; everything else
            // is handed to onDeleteUserAddress.
            if (result.id == locationsLoggedViewModel.state.currentDeliveryAddress.value?.id) {
                // Instead of deleting, the chosen address's card (after the three fixed rows) turns
                // red and the "can't delete" label is shown.
                val position = 3 + (adapter.userAddresses?.indexOfFirst { it.id == result.id } ?: -1)
                // Example: an address at index 1 gives position 4; an id not found, or a null
                // list, gives 3 + -1 = 2. A row that is not laid out yields no view holder, so
                // only the label below is shown.
                view!!.findViewById<RecyclerView>(R.id.loggedUserAdrressesList).findViewHolderForAdapterPosition(position)
                    ?.itemView?.findViewById<ConstraintLayout>(R.id.backgroundUserAddressCard)
                    ?.setBackgroundResource(R.drawable.red_background_user_address_card)
                view!!.findViewById<LinearLayout>(R.id.labelAddressCantDelete).visibility =
                    View.VISIBLE
            } else {
                onDeleteUserAddress(result)
            }
        }
    }


    override fun onNewAddressSelected() {
        findNavController().safeNavigation(R.id.action_locationsLoggedFragment_to_searchPlacesFragment)
    }

    override fun onCurrentAddressSelected() {
        // Without a known location the user is asked for permission, and onLocationGranted then
        // restarts location updates.
        if (adapter.currentLocation != null) {
            adapter.currentLocation?.let {
                // Builds the map screen's argument from the device location; id and countryCode
                // are left empty.
                val placeDetail = PlaceDetail(
                    id = "",
                    name = it.street,
                    addressDescription = it.description,
                    lat = it.lat,
                    lng = it.lng,
                    street = it.street,
                    number = it.number,
                    neighborhood = it.neighborhood,
                    postalCode = it.zipcode,
                    country = it.country,
                    countryCode = "",
                    state = it.state,
                    stateCode = it.state,
                    city = it.city
                )
                // The place detail, with stateCode copied from state, goes to the map screen as a
                // navigation argument.
                findNavController().safeNavigation(
                    LocationsLoggedFragmentDirections.actionLocationsLoggedFragmentToMapAddressFragment(
                        placeDetail
                    )
                )
            }
        } else {
            askLocationPermission()
        }

    }

    override fun onUserAddressSelected(userAddress: Address) {
        // Only asks the view model; opening home is left to deliveryAddressObserver once a
        // non-null delivery address is posted.
        locationsLoggedViewModel.confirmChangeUserAddress(userAddress)
    }

    override fun onDeleteUserAddress(userAddress: Address) {
        // Used both by the adapter and by the dialog result listener for addresses other than the
        // current delivery one.
        userAddressesSharedViewModel.deleteAddress(userAddress)
    }

    override fun onEditUserAddress(userAddress: Address) {
        // Shown on the activity's fragment manager under this fragment's tag; its answer returns
        // through the listener set up in setupFragmentListener.
        activity?.supportFragmentManager?.let { EditOrDeleteAddressDialog.newInstance(userAddress).show(it, tag) }
    }

    override fun onLocationReceived(location: GeoAddress?) {
        // Stores whatever location is reported, including null, which sends the next
        // current-location tap back to the permission request.
        adapter.currentLocation = location
    }

    override fun onLocationGranted() {
        startLocation()
    }
}
