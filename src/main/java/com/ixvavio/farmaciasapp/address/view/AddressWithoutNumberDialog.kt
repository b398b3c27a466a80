/*
 * Bottom sheet where the user confirms that an address has no street number. newInstance packs an
 * existing Address or a PlaceDetail, plus a save flag, into the arguments, and the lazy properties
 * read them back. Confirming sets the number on the activity-scoped EditAddressViewModel. It then
 * either edits the existing address and reloads the shared address list before dismissing and
 * posting a result, or confirms the new place and opens home.
 */
package com.ixvavio.farmaciasapp.address.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.viewModel.EditAddressViewModel
import com.ixvavio.farmaciasapp.address.viewModel.UserAddressesSharedViewModel
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PlaceDetail

class AddressWithoutNumberDialog : BottomSheetDialogFragment() {

    /**
     * Activity-scoped, so this is the same instance the host screen filled, and the number set
     * here joins that pending edit.
     */
    private val editAddressViewModel: EditAddressViewModel by activityViewModels()
    private val userAddressesSharedViewModel: UserAddressesSharedViewModel by activityViewModels()
    /**
     * Read lazily from arguments; the safe cast yields null when the key is absent or holds
     * another type.
     */
    private val userAddress: Address? by lazy { arguments?.get("USER_ADDRESS") as? Address }
    private val placeDetail: PlaceDetail? by lazy { arguments?.get("PLACE_DETAIL") as? PlaceDetail }
    private val saveAddress: Boolean? by lazy { arguments?.get("SAVE_ADDRESS") as? Boolean }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_without_number_addres_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
    }

    private fun setupButtons() {
        // view is non-null here because setupButtons runs only from onViewCreated.
        view!!.findViewById<Label>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<PrimaryButton>(R.id.buttonAddressWithoutNumber).setOnClickListener {
            // An address without a street number is stored with number "0"
            editAddressViewModel.onChangeNumber("0")
            resolveSaveAddress()
        }
    }

    private fun resolveSaveAddress() {
        // An existing address takes precedence over placeDetail; when both are null the click only
        // sets the number.
        if(userAddress != null) {
            editAddressViewModel.editUserAddress {
                userAddressesSharedViewModel.getUserAddresses {
                    dismiss()
                    // The empty bundle is just a signal to whoever listens under LISTENER that the
                    // address list changed.
                    setFragmentResult(LISTENER, bundleOf())
                }
            }
        } else if(placeDetail != null) {
            // A missing save flag falls back to false.
            editAddressViewModel.confirmSave(saveAddress.orFalse()) {
                startActivity(Actions.openHome(requireContext()))
            }
        }
    }

    companion object {
        fun newInstance(
            userAddress: Address?,
            placeDetail: PlaceDetail?,
            saveAddress: Boolean = false,
        ): AddressWithoutNumberDialog =
            AddressWithoutNumberDialog().apply {
                // Keys must match those read by the lazy properties above.
                arguments = bundleOf(
                    "USER_ADDRESS" to userAddress,
                    "PLACE_DETAIL" to placeDetail,
                    "SAVE_ADDRESS" to saveAddress,
                )
            }


        const val LISTENER = "AddressWithoutNumberDialog_Listener"
    }

}
