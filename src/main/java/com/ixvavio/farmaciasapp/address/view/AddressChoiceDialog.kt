/*
 * Shows the user's saved addresses in a bottom sheet, using a view model shared with the hosting
 * activity, and lets the user pick, edit, delete or add an address. Picking an address while the
 * shopping cart holds carts first asks the view model to validate those carts against it.
 * Pharmacies that cannot serve the current shipping type open an error dialog, whose answer either
 * restores the previous address or clears those carts. Answers from the delete, error and edit
 * dialogs come back through fragment-result listeners, and the chosen address goes back to the
 * caller under LISTENER.
 */
package com.ixvavio.farmaciasapp.address.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.R
import com.ixvavio.farmaciasapp.address.adapter.AddressChoiceAdapter
import com.ixvavio.farmaciasapp.address.viewModel.UserAddressesSharedViewModel
import com.ixvavio.farmaciasapp.core.dialog.DeleteDialog
import com.ixvavio.farmaciasapp.core.dialog.ErrorAddressDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.DELETE
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.EDIT
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.EXIT_ADDRESS
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.NEW_ADDRESS
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.SELECT
import kotlinx.android.synthetic.main.fragment_address_choice.*

class AddressChoiceDialog : BottomSheetDialogFragment(),
    AddressChoiceAdapter.AdapterListener {

    // Set in setupAdapter; onDismiss reads it, so it must be initialised before the sheet can be
    // dismissed.
    private lateinit var adapter: AddressChoiceAdapter
    // Becomes true only after carts are deleted in the error-dialog flow, and travels with the
    // result so the caller knows the cart contents changed.
    var cartChanged = false

    // Read lazily from the arguments written by newInstance; it is null when the dialog is built
    // without them.
    private val addressId by lazy { arguments?.get("ADDRESS_ID") as? String }
    // Delivery address captured before a change that needs validation, so a cancelled change can
    // be rolled back.
    private var initialAddress: Address? = null
    // Candidate address waiting for cart validation; it is committed or dropped once validation or
    // the error dialog answers.
    private var selectedAddress: Address? = null
    // Lets onDismiss report a result even when the id is unchanged, because the address opened
    // with was itself edited.
    private var mainAddressEdited: Boolean = false

    // Obtained from the activity in setupViewModel, which must run before any other setup step
    // touches it.
    lateinit var userAddressesSharedViewModel: UserAddressesSharedViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Expands the sheet fully when shown instead of leaving it at its peek height; nothing
        // happens if the sheet view is not found.
        dialog?.setOnShowListener {
            val bottomSheetDialog = dialog as BottomSheetDialog?
            val bottomSheet =
                bottomSheetDialog?.findViewById<View>(R.id.design_bottom_sheet)
                    ?: return@setOnShowListener
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.fragment_address_choice, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it must be in place before the dialog itself is
        // created.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        setupAdapter()
        setupButtons()
        setupFragmentListener()
        // Addresses are always loaded, but cart data only when an address id was passed, so
        // without one onUserAddressSelected sees zero carts and commits directly.
        userAddressesSharedViewModel.getUserAddresses()
        if (this.addressId != null) {
            userAddressesSharedViewModel.getShoppingCartInfo()
            userAddressesSharedViewModel.getShoppingCart()
        }
        listenerNewAddress()

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports the main address when it differs from the one the dialog opened with, or when
        // that same address was edited. Example: opened with "A" and "B" picked, so a bundle with
        // B is sent. If mainAddress is null, no bundle is sent, but EXIT_ADDRESS is still logged.
        if (this.addressId != adapter.mainAddress?.id || mainAddressEdited) {
            userAddressesSharedViewModel.sendFirebaseEvent(SELECT.key)
            adapter.mainAddress?.let { mainAddress ->
                setFragmentResult(
                    this,
                    LISTENER,
                    bundleOf("ADDRESS" to mainAddress, "CART_CHANGED" to cartChanged)
                )
            }
        }
        userAddressesSharedViewModel.sendFirebaseEvent(EXIT_ADDRESS.key)
    }

    private fun setupAdapter() {
        adapter = AddressChoiceAdapter(this)
        listAddress.adapter = adapter
        listAddress.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun setupViewModel() {
        activity?.let {
            userAddressesSharedViewModel =
                ViewModelProviders.of(it).get(UserAddressesSharedViewModel::class.java)
        }
        // LiveData replays its last value to new observers, so clearing these keeps stale
        // addresses or an old validation result from a previous showing from firing at once.
        userAddressesSharedViewModel.state.userAddresses.value = null
        userAddressesSharedViewModel.state.validShoppingCarts.value = null
        userAddressesSharedViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        userAddressesSharedViewModel.state.exception.observe(this, errorObserver(this))
        userAddressesSharedViewModel.state.userAddresses.observe(this, userAddressesObserver())
        userAddressesSharedViewModel.state.deliveryAddress.observe(this, userAddressObserver())
        userAddressesSharedViewModel.state.validShoppingCarts.observe(this, validShoppingCartsObserver())
        userAddressesSharedViewModel.state.success.observe(this, onSuccessObserver())

    }

    // Dismisses and hands back the current delivery address when a success event arrives; if no
    // delivery address is set, nothing happens.
    private fun onSuccessObserver(): Observer<Event<Boolean>> {
        return Observer {
            val address = userAddressesSharedViewModel.state.deliveryAddress.value
            address?.let {
                dismiss()
                setFragmentResult(this, LISTENER, bundleOf("ADDRESS" to address, "CART_CHANGED" to cartChanged))
            }
        }
    }

    private fun userAddressObserver(): Observer<Address?> {
        return Observer { address -> adapter.mainAddress = address}
    }

    // A null list shows the empty state.
    private fun userAddressesObserver(): Observer<List<Address>?> {
        return Observer { addresses ->
            addresses?.run {
                hideOrShowAddresses(this.isNotEmpty())
                val deliveryAddress = userAddressesSharedViewModel.state.deliveryAddress.value
                // Sorting on a Boolean puts false first, so the delivery address leads and the
                // others keep their order. Example: [X, D, Y] with delivery D becomes [D, X, Y].
                // Without a delivery address, the id is compared to "".
                adapter.userAddresses = addresses.sortedBy {
                    it.id != (deliveryAddress?.id ?: "")
                }
                adapter.fragmentView = parentFragment
            } ?: hideOrShowAddresses(false)
        }
    }

    // Switches between the address list and the empty-state views; exactly one group is visible.
    private fun hideOrShowAddresses(userAddresses: Boolean) {
        labelAddNewAddress.isVisible = userAddresses
        addNewAddress.isVisible = userAddresses
        containerMyAddresses.isVisible = userAddresses
        imageViewNoAddresses.isVisible = !userAddresses
        label_no_address.isVisible = !userAddresses
        labelNoAddressText.isVisible = !userAddresses
        buttonAddAddress.isVisible = !userAddresses
    }

    // With carts present, the change is deferred: the candidate and the current address are
    // remembered, and the outcome arrives in validShoppingCartsObserver. Otherwise the address is
    // set and dismiss lets onDismiss report it.
    override fun onUserAddressSelected(userAddress: Address) {
        val shoppingCartCount = userAddressesSharedViewModel.state.shoppingCart.value?.carts?.size ?: 0
        if (shoppingCartCount > 0) {
            this.selectedAddress = userAddress
            this.initialAddress = userAddressesSharedViewModel.state.deliveryAddress.value
            userAddressesSharedViewModel.validateShoppingCart(userAddress)
        } else {
            adapter.mainAddress = userAddress
            dismiss()
        }
    }

    // Deletion happens only after DeleteDialog confirms through the "DeleteDialog_Listener"
    // result.
    override fun onDeleteUserAddress(userAddress: Address) {
        userAddressesSharedViewModel.sendFirebaseEvent(DELETE.key)
        activity?.supportFragmentManager?.run {
            DeleteDialog.newInstance(
                getString(R.string.message_delete_address_title),
                getString(R.string.message_delete_address_body),
                userAddress
            ).show(this, this@AddressChoiceDialog.tag)
        }
    }

    override fun onEditUserAddress(userAddress: Address) {
        userAddressesSharedViewModel.sendFirebaseEvent(EDIT.key)
        val dialog = EditAddressFieldsDialog.newInstance(userAddress = userAddress)
        activity?.supportFragmentManager?.run {
            beginTransaction()
                .addToBackStack("Main")
                .add(dialog, dialog.tag)
                .commit()
        }
    }

    private fun setupButtons() {
        addNewAddress.setOnClickListener {
            userAddressesSharedViewModel.sendFirebaseEvent(NEW_ADDRESS.key)
            val dialog = SearchPlacesDialog()
            activity?.supportFragmentManager?.run {
                beginTransaction()
                    .addToBackStack("Main")
                    .add(dialog, dialog.tag)
                    .commit()
            }
        }
    }

    // buttonAddAddress first opens place search. After a "newAddress" result with onBoardingScreen
    // true, its handler is replaced so it opens the field editor directly, without a back-stack
    // entry.
    private fun listenerNewAddress() {

        buttonAddAddress.setOnClickListener {
            val dialog = SearchPlacesDialog()
            activity?.supportFragmentManager?.run {
                beginTransaction()
                    .addToBackStack("Main")
                    .add(dialog, dialog.tag)
                    .commit()
            }
        }

        activity?.supportFragmentManager?.setFragmentResultListener("newAddress", viewLifecycleOwner) { _, bundle ->
            val result = bundle.getBoolean("onBoardingScreen")
            if (!result) return@setFragmentResultListener

            buttonAddAddress.setOnClickListener {
                val dialog = EditAddressFieldsDialog()
                activity?.supportFragmentManager?.run {
                    beginTransaction()
                        .add(dialog, dialog.tag)
                        .commit()
                }
            }
        }
    }

    private fun setupFragmentListener() {
        // The confirmed address comes back serialized under "RESOURCE".
        setFragmentResultListener(this, "DeleteDialog_Listener") { _, bundle ->
            val result = bundle.getSerializable("RESOURCE") as Address
            userAddressesSharedViewModel.deleteAddress(result)
        }
        setFragmentResultListener(this, "ErrorAddressDialog_Listener") { _, bundler ->
            val cancel = bundler.getBoolean("CANCEL")
            // On cancel, the address held before validation is restored and the validation result
            // is cleared; nothing happens if no address was captured.
            if (cancel) {
                this.initialAddress?.let { initialAddress ->
                    this.selectedAddress = null
                    userAddressesSharedViewModel.setDeliveryAddress(initialAddress)
                    userAddressesSharedViewModel.state.validShoppingCarts.value = null
                }
            } else {
                // On accept, the candidate becomes the delivery address, and then the carts of the
                // listed pharmacies are deleted. The callback sets cartChanged before dismiss so
                // that onDismiss includes it.
                this.selectedAddress?.let { selectedAddress ->
                    userAddressesSharedViewModel.setDeliveryAddress(selectedAddress)
                }
                this.selectedAddress = null
                userAddressesSharedViewModel.state.validShoppingCarts.value = null
                userAddressesSharedViewModel.getDeliveryAddress()
                val pharmacies = bundler.get("PHARMACIES") as List<Store>?
                pharmacies?.let {
                    userAddressesSharedViewModel.deleteAllCarts(pharmacies, requireContext()) {
                        adapter.mainAddress = userAddressesSharedViewModel.state.deliveryAddress.value
                        // Broadcasts the cart change so that other screens can refresh their
                        // quantity display.
                        context?.let { context ->
                            activity?.sendBroadcast(Actions.cartQuantityChanged(context))
                        }
                        cartChanged = true
                        dismiss()
                    }
                }
            }
        }
        // A missing id compares as "", so a non-null addressId is never matched by it.
        setFragmentResultListener(this, "EditAddressFieldsDialog_Listener") { _, bundler ->
            if (addressId == (bundler.getSerializable("editUserAddressId") as String? ?: ""))
                mainAddressEdited = true
        }
    }

    private fun validShoppingCartsObserver(): Observer<ShoppingCart?> {
        return Observer { shoppingCart ->
            val type = userAddressesSharedViewModel.state.shoppingCartInfo.value?.pickupAuthorizedPerson?.let {
                if (it.isNotEmpty()) "PICKUP" else "DELIVERY"
            } ?: "DELIVERY"

            val pharmacies = arrayListOf<Store>()
            // A cart whose totals have no entry for that type is collected. Example: type DELIVERY
            // and pharmacy P has only PICKUP totals, so P is added and the error dialog opens.
            shoppingCart?.carts?.forEach { cart ->
                if (cart.totals.find { total -> total.shippingType == type } == null) pharmacies.add(cart.pharmacy)
            }
            if (pharmacies.size > 0) {
                onErrorAddress(pharmacies)
            } else {
                // With no failing pharmacies, the candidate is committed and the sheet closes. A
                // null candidate, as after the value is cleared, does nothing.
                selectedAddress?.let {
                    userAddressesSharedViewModel.setDeliveryAddress(it)
                    adapter.mainAddress = it
                    dismiss()
                }
            }
        }
    }

    // The user's answer returns through "ErrorAddressDialog_Listener" in setupFragmentListener.
    private fun onErrorAddress(pharmacies: List<Store>) {
        val errorAddressDialog = ErrorAddressDialog.newInstance(pharmacies)
        activity?.supportFragmentManager?.run {
            beginTransaction().add(errorAddressDialog, errorAddressDialog.tag).commit()
        }
    }

    // Callers listen on LISTENER for a bundle with ADDRESS and CART_CHANGED. newInstance stores
    // the id under the ADDRESS_ID key that addressId reads.
    companion object {
        const val LISTENER = "AddressChoiceDialog_Listener"

        fun newInstance(addressId: String) = AddressChoiceDialog().apply {
            arguments = bundleOf("ADDRESS_ID"  to addressId)
        }
    }

}
