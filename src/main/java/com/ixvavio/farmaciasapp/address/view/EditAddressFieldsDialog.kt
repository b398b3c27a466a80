/*
 * Shows a bottom-sheet form for editing one address, seeded either from a PlaceDetail or from a
 * saved Address passed in the fragment arguments, with a fixed map preview of that location.
 * onCreate gets the activity-scoped edit and address-list view models and the fragment-scoped
 * location view model, and registers observers on them. onViewCreated then pushes the argument
 * into the edit view model, whose observers fill the text fields, and wires each field's changes
 * back into that view model. Saving either edits the existing address or confirms the place
 * detail, refreshes the shared address list, and then reports the outcome through a fragment
 * result.
 */
package com.ixvavio.farmaciasapp.address.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.viewModel.EditAddressViewModel
import com.ixvavio.farmaciasapp.address.viewModel.UserAddressesSharedViewModel
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.viewModel.LocationViewModel
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.GeoAddress
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import kotlinx.android.synthetic.main.modal_fields_address_edit.*

class EditAddressFieldsDialog : BottomSheetDialogFragment(), OnMapReadyCallback {

    // Scoped to the activity when one is attached, so other screens of the same activity share
    // this edit state; this is why the save handler clears the edited value after use.
    lateinit var editAddressViewModel: EditAddressViewModel
    lateinit var userAddressesSharedViewModel: UserAddressesSharedViewModel
    private lateinit var locationViewModel: LocationViewModel
    private var currentLocation: GeoAddress? = null
    private var googleMap: GoogleMap? = null
    // Read once, on first access; `as?` yields null when the argument is absent or of another
    // type, and newInstance stores null when the caller passes none.
    private val placeDetail: PlaceDetail? by lazy { arguments?.get(ARG_PLACE_DETAIL) as? PlaceDetail }
    private val userAddress: Address? by lazy { arguments?.get(ARG_USER_ADDRESS) as? Address }

    companion object {
        private const val ARG_PLACE_DETAIL = "PLACE_DETAIL"
        private const val ARG_USER_ADDRESS = "USER_ADDRESS"
        /**
         * Result key set when an existing address was edited; the bundle carries
         * "editUserAddressId".
         */
        const val LISTENER = "EditAddressFieldsDialog_Listener"
        /**
         * Either argument may be null. If both are, the map never gets a location and the fields
         * stay empty until typed.
         */
        fun newInstance(
            placeDetail: PlaceDetail? = null,
            userAddress: Address? = null
        ): EditAddressFieldsDialog {
            return EditAddressFieldsDialog().apply {
                arguments = bundleOf(
                    ARG_PLACE_DETAIL to placeDetail,
                    ARG_USER_ADDRESS to userAddress
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The listener is set before the view exists because the sheet is shown later. Without it
        // the bottom sheet opens in its default collapsed state instead of fully expanded, and it
        // is skipped if the sheet container cannot be found.
        dialog?.setOnShowListener {
            val dialogModal = dialog as BottomSheetDialog
            val delegate =
                dialogModal.findViewById<View>(R.id.design_bottom_sheet) ?: return@setOnShowListener
            BottomSheetBehavior.from(delegate).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.modal_fields_address_edit, container, false)

    }

    // Order matters: setupInitData must follow setupMap and precede the listeners, and the map
    // fragment must already be inflated for setupMap to find it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMap()
        setupInitData()
        setupButtonConfirmLocation()
        setupEditTextChangeListeners()
        setupButtons()
        setupFragmentListener()
    }

    // A place detail takes precedence over a saved address. In both cases the coordinates are
    // resolved to a GeoAddress, which setLocation then uses to pin the map and enable saving.
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        if (placeDetail != null) {
            safeLet(placeDetail?.lat, placeDetail?.lng) { lat, lng ->
                locationViewModel.getGeoAddress(lat, lng) {
                    setLocation(it)
                }
            }
        } else {
            safeLet(userAddress?.lat, userAddress?.lng) { lat, lng ->
                locationViewModel.getGeoAddress(lat, lng) {
                    setLocation(it)
                }
            }
        }
    }

    private fun setupButtons() {
        imageViewReturn.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
    }

    // The address-without-number dialog reports through this key once the user finishes there, and
    // then this form closes too; the request key and bundle are ignored.
    private fun setupFragmentListener() {
        setFragmentResultListener(
            this,
            "AddressWithoutNumberDialog_Listener"
        ) { requestKey, bundle ->
            dismiss()
        }
    }

    // Runs in onCreate, before any view exists. Observers use the fragment itself as lifecycle
    // owner, so values set in onViewCreated reach them once the fragment starts.
    private fun setupViewModel() {
        this.activity?.let {
            userAddressesSharedViewModel =
                ViewModelProvider(it).get(UserAddressesSharedViewModel::class.java)
            editAddressViewModel =
                ViewModelProvider(it).get(EditAddressViewModel::class.java)
        }

        locationViewModel = ViewModelProvider(this).get(LocationViewModel::class.java)
        locationViewModel.state.exception.observe(this, errorObserver(this))
        with(userAddressesSharedViewModel) {
            state.loading.observe(this@EditAddressFieldsDialog, loadingObserver(this@EditAddressFieldsDialog, R.id.loading_view))
            state.exception.observe(this@EditAddressFieldsDialog, errorObserver(this@EditAddressFieldsDialog))
        }
        with(editAddressViewModel) {
            state.loading.observe(this@EditAddressFieldsDialog, loadingObserver(this@EditAddressFieldsDialog, R.id.loading_view))
            state.exception.observe(this@EditAddressFieldsDialog, errorObserver(this@EditAddressFieldsDialog))
            state.editUserAddress.observe(this@EditAddressFieldsDialog, editUserAddressObserver())
            state.editPlaceDetail.observe(this@EditAddressFieldsDialog, editPlaceDetailObserver())
        }
    }

    // For a place detail, street and neighborhood fields that arrive filled are locked so only the
    // missing parts can be typed.
    private fun setupInitData() {
        placeDetail?.let { placeDetail ->
            with(editAddressViewModel) {
                setEditPlaceDetail(placeDetail)
                if (!placeDetail.street.isNullOrEmpty()) editStreet.readonly = true
                if (!placeDetail.neighborhood.isNullOrEmpty()) editNeighborhood.readonly = true
            }
        }
        userAddress?.let { address -> editAddressViewModel.setEditUserAddress(address) }
    }

    private fun setupMap() {
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.mapAddressField) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    // Copies every stored field into the form and locks street and neighborhood when they end up
    // non-empty. Because the text listeners are already attached when this fires, each setText is
    // also forwarded back into the view model.
    private fun editUserAddressObserver(): Observer<Address?> {
        return Observer { address ->
            address?.let {
                with(editStreet) {
                    setText(address.street, false)
                }
                with(editNumber) {
                    setText(address.number, false)
                }
                with(editComplement) {
                    setText(address.complement, false)
                }
                with(editReferencePoint) {
                    setText(address.referencePoint, false)
                }
                with(editZipcode) {
                    setText(address.postalCode, false)
                }
                with(editNeighborhood) {
                    setText(address.neighborhood, false)
                }
                with(editFavoriteNameAddress) {
                    setText(address.title, false)
                }
                if (editStreet.text.isNotEmpty()) editStreet.readonly = true
                if (editNeighborhood.text.isNotEmpty()) editNeighborhood.readonly = true
            }
        }
    }

    // Same filling and locking as for a saved address, but reading the place detail's fields.
    private fun editPlaceDetailObserver(): Observer<PlaceDetail?> {
        return Observer { placeDetail ->
            placeDetail?.let {
                with(editStreet) {
                    setText(placeDetail.street, false)
                }
                with(editNumber) {
                    setText(placeDetail.number, false)
                }
                with(editComplement) {
                    setText(placeDetail.complement, false)
                }
                with(editReferencePoint) {
                    setText(placeDetail.referencePoint, false)
                }
                with(editZipcode) {
                    setText(placeDetail.postalCode, false)
                }
                with(editNeighborhood) {
                    setText(placeDetail.neighborhood, false)
                }
                with(editFavoriteNameAddress) {
                    setText(placeDetail.title, false)
                }
                if (editStreet.text.isNotEmpty()) editStreet.readonly = true
                if (editNeighborhood.text.isNotEmpty()) editNeighborhood.readonly = true
            }
        }
    }

    // Only the three required fields clear their error on change, matching the three errors set by
    // the save button's validation.
    private fun setupEditTextChangeListeners() {
        editZipcode.addAfterTextChanged { zipCode ->
            editZipcode.setError(null)
            editAddressViewModel.onChangePostalCode(zipCode)
        }
        editNeighborhood.addAfterTextChanged { neighborhood ->
            editNeighborhood.setError(null)
            editAddressViewModel.onChangeNeighborhood(neighborhood)
        }
        editStreet.addAfterTextChanged { street ->
            editStreet.setError(null)
            editAddressViewModel.onChangeStreet(street)
        }
        editNumber.addAfterTextChanged { number ->
            editAddressViewModel.onChangeNumber(number)
        }
        editComplement.addAfterTextChanged { complement ->
            editAddressViewModel.onChangeComplement(complement)
        }
        editReferencePoint.addAfterTextChanged { referencePoint ->
            editAddressViewModel.onChangeReferencePoint(referencePoint)
        }
        editFavoriteNameAddress.addAfterTextChanged { favoriteNameAddress ->
            editAddressViewModel.onChangeTitle(favoriteNameAddress)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setLocation(location: GeoAddress?) {
        location?.let {
            val button = buttonSaveAddress
            button?.let { it.isEnabled = true }

            currentLocation = it
            // Both corners are the same point, so the camera target cannot leave it; with min and
            // max zoom both 16.5 the map becomes a fixed preview.
            val bounds = LatLngBounds(
                LatLng(it.lat, it.lng),
                LatLng(it.lat, it.lng)
            )
            googleMap?.setLatLngBoundsForCameraTarget(bounds)
            googleMap?.maxZoomPreference = 16.5f
            googleMap?.minZoomPreference = 16.5f
            // Tapping the map opens the map picker only when editing a place detail, then closes
            // this form; for a saved address the tap does nothing.
            googleMap?.setOnMapClickListener {
                placeDetail?.let { placeDetail ->
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        SelectAddressMapDialog.newInstance(placeDetail)
                            .show(fragmentManager, tag)
                        dismiss()
                    }
                }
            }
            // Example: street "Rua A", number "12", neighborhood "Centro", city "X", state code
            // "SP" gives "Rua A, 12 - Centro - X - SP"; with no number the ", 12" part is dropped.
            // The saved-address branch always includes the number.
            placeDetail?.let {
                if (!it.number.isNullOrEmpty()) {
                    labelAddress.text =
                        "${it.street}, ${it.number} - ${it.neighborhood} - ${it.city} - ${it.stateCode}"
                } else {
                    labelAddress.text =
                        "${it.street} - ${it.neighborhood} - ${it.city} - ${it.stateCode}"
                }
            } ?: run {
                labelAddress.text =
                    "${userAddress?.street}, ${userAddress?.number} - ${userAddress?.neighborhood} - ${userAddress?.city} - ${userAddress?.state}"
            }
        }
    }

    private fun setupButtonConfirmLocation() {
        buttonSaveAddress.setOnClickListener {
            // Validation needs a zip code longer than 8 characters plus non-empty neighborhood and
            // street. For example 9 characters pass, while 8 fail and show the zip error below.
            if (editZipcode.text.length > 8
                && editNeighborhood.text.isNotEmpty()
                && editStreet.text.isNotEmpty()
            ) {
                // A missing number is not rejected; the choice is handed to
                // AddressWithoutNumberDialog along with both current edit values, and only one of
                // them is normally set.
                if (editNumber.text.isNullOrEmpty()) {
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        AddressWithoutNumberDialog.newInstance(
                            editAddressViewModel.state.editUserAddress.value,
                            editAddressViewModel.state.editPlaceDetail.value
                        ).show(fragmentManager, tag)
                    }
                } else {
                    // A saved address being edited takes priority; the place-detail branch runs
                    // only when no saved address is held.
                    editAddressViewModel.state.editUserAddress.value?.let { address ->
                        editAddressViewModel
                            .editUserAddress {
                                userAddressesSharedViewModel.getUserAddresses(true) {
                                    // The result reads the edited address id before the next line
                                    // clears it, so these two steps must stay in this order.
                                    setFragmentResult(
                                        LISTENER,
                                        bundleOf("editUserAddressId" to (editAddressViewModel.state.editUserAddress.value?.id
                                            ?: ""))
                                    )
                                    // Clearing the activity-scoped value keeps a later form in the
                                    // same activity from being seeded with this address.
                                    editAddressViewModel.state.editUserAddress.value = null
                                    dismiss()
                                }
                                // Runs in the save callback right after the refresh is requested,
                                // not inside the refresh callback.
                                hideKeyboard()
                            }
                    } ?: editAddressViewModel.state.editPlaceDetail.value?.let { address ->
                        editAddressViewModel
                            .confirmSave(true) {
                                // Cleared before the refresh so the shared edit state no longer
                                // holds this place detail once the list reloads.
                                editAddressViewModel.state.editPlaceDetail.value = null
                                userAddressesSharedViewModel.getUserAddresses(true) {
                                    // Pops everything up to and including the "Main" entry, then
                                    // reports success under the "screen" key.
                                    parentFragmentManager.popBackStack(
                                        "Main",
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                                    )
                                    setFragmentResult(
                                        "screen",
                                        bundleOf("editPlaceDetail" to true)
                                    )

                                }
                                hideKeyboard()
                            }
                    }
                }
            } else {
                // Each failing condition sets its own error, so several fields can show errors at
                // once; the text listeners clear them on the next edit.
                if (editZipcode.text.length <= 8) {
                    editZipcode.setError(getString(R.string.label_address_zip_code_error))
                }
                if (editNeighborhood.text.isNullOrEmpty()) {
                    editNeighborhood.setError(getString(R.string.label_address_neighborhood_error))
                }
                if (editStreet.text.isNullOrEmpty())
                    editStreet.setError(getString(R.string.label_address_street_error))
            }
        }
    }

}
