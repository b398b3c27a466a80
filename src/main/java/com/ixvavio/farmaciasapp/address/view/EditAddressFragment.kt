/*
 * Shows a form for editing an address that starts from either a saved user Address or a
 * PlaceDetail passed in the navigation arguments. The arguments are pushed into an activity-scoped
 * view model, and its observers fill the form fields. Each keystroke is sent back to the view
 * model through the text listeners. On save, the postal code and neighborhood are checked first.
 * The fragment then shows a missing-number dialog, updates the saved address, or confirms the new
 * place and opens home.
 */
package com.ixvavio.farmaciasapp.address.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.viewModel.EditAddressViewModel
import com.ixvavio.farmaciasapp.address.viewModel.UserAddressesSharedViewModel
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.NoCornersButton
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail
import com.ixvavio.farmaciasapp.io.model.SmartAction

class EditAddressFragment: Fragment() {
    /**
     * Both view models are scoped to the activity, so their state outlives this fragment and is
     * shared with other screens of the same activity.
     */
    private val editAddressViewModel: EditAddressViewModel by activityViewModels()
    private val userAddressesSharedViewModel: UserAddressesSharedViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered here with the fragment as lifecycle owner. LiveData delivers
        // only once the fragment is started, which is after onViewCreated, so requireView inside
        // the observers finds the inflated layout.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_edit_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupActionBar(R.string.title_change_address)
        // Seeds the view model from the arguments. The fields themselves are filled later, when
        // the observers fire.
        setupInitData()
        setupButtonSaveAddress()
        setupTextChangeListeners()
    }

    /**
     * The street field gets no listener, so edits to it are never sent to the view model.
     */
    private fun setupTextChangeListeners() {
        requireView().findViewById<EditText>(R.id.editFavoriteNameAddress)
            .addAfterTextChanged { editAddressViewModel.onChangeTitle(it) }
        requireView().findViewById<EditText>(R.id.editNumber)
            .addAfterTextChanged { editAddressViewModel.onChangeNumber(it) }
        requireView().findViewById<EditText>(R.id.editZipcode)
            .addAfterTextChanged {
                // Typing in the postal code or neighborhood clears the error that a failed save
                // placed on that field.
                requireView().findViewById<EditText>(R.id.editZipcode).setError(null)
                editAddressViewModel.onChangePostalCode(it)
            }
        requireView().findViewById<EditText>(R.id.editNeighborhood)
            .addAfterTextChanged {
                requireView().findViewById<EditText>(R.id.editNeighborhood).setError(null)
                editAddressViewModel.onChangeNeighborhood(it)
            }
        requireView().findViewById<EditText>(R.id.editComplement)
            .addAfterTextChanged { editAddressViewModel.onChangeComplement(it) }
        requireView().findViewById<EditText>(R.id.editReferencePoint)
            .addAfterTextChanged { editAddressViewModel.onChangeReferencePoint(it) }
    }
    private fun setupViewModel() {
        userAddressesSharedViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        userAddressesSharedViewModel.state.exception.observe(this, errorObserver())

        editAddressViewModel.state.loading.observe(this, loadingObserver(R.id.loading_view))
        editAddressViewModel.state.exception.observe(this, errorObserver())

        editAddressViewModel.state.editUserAddress.observe(this, editUserAddressObserver())

        editAddressViewModel.state.editPlaceDetail.observe(this, editPlaceDetailObserver())
    }

    private fun setupInitData() {
        // If both arguments are present, both values are set, and the save handler later prefers
        // the user address.
        arguments?.also { args ->
            EditAddressFragmentArgs.fromBundle(args).userAddress?.also {
                editAddressViewModel.setEditUserAddress(it)
            }
            EditAddressFragmentArgs.fromBundle(args).placeDetail?.also {
                editAddressViewModel.setEditPlaceDetail(it)
            }
        }
    }

    /**
     * Fills every field, including the favorite name, and ignores null, which the save handlers
     * assign after finishing.
     */
    private fun editUserAddressObserver() = Observer<Address?> { address ->
        address?.also {
            requireView().findViewById<EditText>(R.id.editStreet).setText(it.street, false)
            requireView().findViewById<EditText>(R.id.editNumber).setText(it.number, false)
            requireView().findViewById<EditText>(R.id.editComplement).setText(it.complement, false)
            requireView().findViewById<EditText>(R.id.editReferencePoint).setText(it.referencePoint, false)
            requireView().findViewById<EditText>(R.id.editZipcode).setText(it.postalCode, false)
            requireView().findViewById<EditText>(R.id.editNeighborhood).setText(it.neighborhood, false)
            requireView().findViewById<EditText>(R.id.editFavoriteNameAddress).setText(it.title, false)
        }
    }

    /**
     * Same as the address observer but leaves the favorite name untouched, since this model
     * supplies no title.
     */
    private fun editPlaceDetailObserver() = Observer<PlaceDetail?> { placeDetail ->
        placeDetail?.also {
            requireView().findViewById<EditText>(R.id.editStreet).setText(it.street, false)
            requireView().findViewById<EditText>(R.id.editNumber).setText(it.number, false)
            requireView().findViewById<EditText>(R.id.editComplement).setText(it.complement, false)
            requireView().findViewById<EditText>(R.id.editReferencePoint).setText(it.referencePoint, false)
            requireView().findViewById<EditText>(R.id.editZipcode).setText(it.postalCode, false)
            requireView().findViewById<EditText>(R.id.editNeighborhood).setText(it.neighborhood, false)
        }
    }

    private fun setupButtonSaveAddress() {
        requireView().findViewById<NoCornersButton>(R.id.buttonSaveAddress).setOnClickListener {

            // The postal code is valid only when it has more than 8 characters: "12345-678" (9)
            // passes, while "12345678" (8) fails.
            val isValidZip = requireView().findViewById<EditText>(R.id.editZipcode).text.length > 8
            val isValidNeighborhood = requireView().findViewById<EditText>(R.id.editNeighborhood).text.isNotEmpty()

            if (isValidZip && isValidNeighborhood) {
                val editUserAddress = editAddressViewModel.state.editUserAddress.value
                val editPlaceDetail = editAddressViewModel.state.editPlaceDetail.value

                val number = requireView().findViewById<EditText>(R.id.editNumber).text

                // Branches are checked in order. An empty number always opens the dialog first. If
                // neither an address nor a place detail is set, the click does nothing.
                when {
                    // Passes both current values and true to the dialog. The dialog then handles
                    // the rest of the save for this case.
                    number.isNullOrEmpty() -> activity?.supportFragmentManager?.let {
                        AddressWithoutNumberDialog.newInstance(editUserAddress, editPlaceDetail, true)
                            .show(it, tag)
                    }
                    // Updates the existing address, then reloads the shared address list before
                    // clearing the edit state and closing.
                    editAddressViewModel.state.editUserAddress.value != null ->
                        editAddressViewModel.editUserAddress {
                            userAddressesSharedViewModel.getUserAddresses {
                                // Clearing the activity-scoped value stops the form from being
                                // refilled with this address the next time the fragment observes
                                // it.
                                editAddressViewModel.state.editUserAddress.value = null
                                finish()
                            }
                            // Runs right after the reload is requested, not inside its completion
                            // callback.
                            hideKeyboard()
                        }
                    editAddressViewModel.state.editPlaceDetail.value != null ->
                        editAddressViewModel.confirmSave(true) {

                            // Cleared for the same reason as the user address, so a later visit
                            // does not reuse this place.
                            editAddressViewModel.state.editPlaceDetail.apply {
                                value = null
                            }
                            hideKeyboard()

                            // Both extras come from the hosting activity's launch intent. When
                            // either extra is absent, null is passed to openHome.
                            val deeplink: Uri? =
                                activity?.intent?.extras?.get("DEEPLINK") as Uri?

                            val action = activity?.intent?.extras?.get("SMART_ACTION") as SmartAction?

                            startActivity(
                                Actions.openHome(
                                    context = requireContext(),
                                    navigateTo = action,
                                    deepLink = deeplink
                                )
                            )
                        }
                }
            } else {
                // Each invalid field gets its own error, so both can be flagged on one click.
                if(!isValidZip) {
                    requireView().findViewById<EditText>(R.id.editZipcode).setError(getString(R.string.label_address_zip_code_error))
                }
                if(!isValidNeighborhood) {
                    requireView().findViewById<EditText>(R.id.editNeighborhood).setError(getString(R.string.label_address_neighborhood_error))
                }
            }

        }

    }

}
