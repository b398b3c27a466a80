/*
 * Drives the checkout shipping step: the user picks home delivery or pharmacy pickup, sees the
 * matching address, may type an authorized pickup person and notes, then moves on to payment. All
 * data lives in an activity-scoped ShoppingCartViewModel. LiveData observers registered in
 * onCreate repaint the screen, and onResume asks the view model to reload cart, cart info, user
 * and delivery address. The chosen mode is not kept as a flag but in
 * shoppingCartInfo.pickupAuthorizedPerson: non-empty means pickup, and both the preselection and
 * the cart validation read it back. Two dialogs answer through fragment results, either changing
 * the address or deleting carts that cannot ship the chosen way.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.ixvavio.farmaciasapp.address.view.AddressChoiceDialog
import com.ixvavio.farmaciasapp.core.dialog.ErrorAddressDialog
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PaymentSection
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.ShippingOptionCard
import com.ixvavio.farmaciasapp.core.ui.TextArea
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.getSafeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.toAddressWithoutNull
import com.ixvavio.farmaciasapp.core.utils.isValidUserName
import com.ixvavio.farmaciasapp.core.utils.isValidUserNameCompleted
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel

class ShippingFragment : Fragment(R.layout.fragment_shipping) {

    /**
     * Assigned in onCreate from the host activity's ViewModelProvider, so other fragments of the
     * same activity that ask for this class get the same instance and state.
     */
    lateinit var shoppingCartViewModel: ShoppingCartViewModel
    /**
     * Delivery address captured just before AddressChoiceDialog opens, so that a cancel in
     * ErrorAddressDialog can put it back.
     */
    private var initialAddress: Address? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observers are attached here, before any view exists. They can still call requireView
        // because LiveData only delivers to an owner that is at least started, and onStart comes
        // after onViewCreated.
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shipping, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(
            R.string.label_title_order_shipping,
            showBack = true,
            backListener = {
                shoppingCartViewModel.sendFirebaseEvent(
                    FirebaseCheckoutInternalEvents.BACK_TO_CART.key
                )
            }
        )
        setupButtonNext()
        setupUi()
        setupFragmentListener()
        shoppingCartViewModel.sendEventCheckoutLinx()
    }

    override fun onResume() {
        // Runs on every resume, including returns from other screens, so the screen is refilled
        // with fresh data. Each result arrives through the observers set up in setupViewModel.
        shoppingCartViewModel.getShoppingCart()
        shoppingCartViewModel.getShoppingCartInfo()
        shoppingCartViewModel.getCurrentUser()
        shoppingCartViewModel.getDeliveryAddress()
        super.onResume()
    }

    private fun setupViewModel() {
        activity?.let { activity ->
            shoppingCartViewModel =
                ViewModelProviders.of(activity).get(ShoppingCartViewModel::class.java)
        }

        // Removes only the shoppingCart observers owned by this fragment before adding one again.
        // The other fields are observed without such a clearing step.
        shoppingCartViewModel.state.shoppingCart.removeObservers(this)

        shoppingCartViewModel.state.loading.observe(
            this, loadingObserver(
                this,
                R.id.loading_view
            )
        )
        shoppingCartViewModel.state.exception.observe(this, errorObserver(this))
        shoppingCartViewModel.state.shoppingCart.observe(this, shoppingCartObserver())
        shoppingCartViewModel.state.shoppingCartInfo.observe(this, shoppingCartInfoObserver())
        shoppingCartViewModel.state.deliveryAddress.observe(this, deliveryAddressObserve())
        shoppingCartViewModel.state.validShoppingCarts.observe(this, validShoppingCartsObserver())
    }

    /**
     * Gives the cart info to the payment section. The notes box is then filled from the LiveData's
     * current value rather than from the emitted argument.
     */
    private fun shoppingCartInfoObserver() = Observer<ShoppingCartInfo?> {
        requireView().findViewById<PaymentSection>(R.id.paymentSection)
            .shoppingCartInfo = it
        requireView().findViewById<TextArea>(R.id.shippingObservations)
            .setText(shoppingCartViewModel.state.shoppingCartInfo.value?.shoppingCartObservation)
    }

    private fun shoppingCartObserver() = Observer<ShoppingCart?> { cart ->
        cart?.let { cartResult ->
            requireView().findViewById<PaymentSection>(R.id.paymentSection)
                .shoppingCart = cartResult
            requireView().findViewById<Feedback>(R.id.feedbackMultistore).visibility =
                if (cartResult.carts.size > 1) View.VISIBLE else View.GONE
            // Pickup is offered only for a single-store cart whose combined totals include a
            // PICKUP entry. For example, one cart with DELIVERY and PICKUP totals gives true,
            // while any two carts give false even if both allow pickup.
            val hasPickupEnabled = if (cartResult.carts.size < 2) {
                cartResult.allTotals.firstOrNull { it.shippingType == "PICKUP" } != null
            } else {
                false
            }
            setupViewMultiPharmacy(hasPickupEnabled)
        }
    }

    /**
     * A null address is ignored, and the card keeps what it showed.
     */
    private fun deliveryAddressObserve() = Observer<Address?> {
        it ?: return@Observer
        setupAddressCard(
            it.title,
            it.street,
            it.number,
            it.neighborhood,
            it.city,
            it.state,
            it.complement
        )
    }

    /**
     * Runs on every cart emission, so the delivery price and both click listeners are reset each
     * time. setOnClickListener replaces the previous listener instead of adding another. The price
     * is the shippingCost of the first DELIVERY total, or null when there is none.
     */
    private fun setupViewMultiPharmacy(showPickupOption: Boolean) {
        requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardDelivery)
            .price = shoppingCartViewModel.state.shoppingCart.value?.allTotals?.firstOrNull {
                it.shippingType == "DELIVERY"
            }?.shippingCost
        requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardDelivery)
            .setOnClickListener {
                shoppingCartViewModel.sendFirebaseEvent(
                    FirebaseCheckoutInternalEvents.CHOOSE_DELIVERY.key
                )
                onDeliverySelected()
            }

        if (showPickupOption) {
            requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardPickUp).visibility =
                View.VISIBLE
            // Preselection follows the stored mode: a saved authorized person means pickup was the
            // last choice.
            if (shoppingCartViewModel.state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
                onDeliverySelected()
            } else {
                onPickupSelected()
            }

            requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardPickUp)
                .setOnClickListener {
                    shoppingCartViewModel.sendFirebaseEvent(
                        FirebaseCheckoutInternalEvents.CHOOSE_PICKUP.key
                    )
                    onPickupSelected()
                }
        } else {
            // Without pickup, the delivery card is forced on and the pickup controls are hidden,
            // whatever mode was stored.
            onDeliverySelected()
            requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName).visibility =
                View.GONE
            requireView().findViewById<Label>(R.id.labelInformPickupAuthorizedPerson).visibility =
                View.GONE
            requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardPickUp).visibility =
                View.GONE
        }
    }

    /**
     * Fills the shared address card for either mode. isPickup only switches the trailing icon,
     * from an arrow to a location pin, matching what a tap on the card does in setupUi.
     */
    private fun setupAddressCard(
        title: String?,
        street: String?,
        number: String?,
        neighborhood: String?,
        city: String?,
        state: String?,
        complement: String?,
        isPickup: Boolean = false
    ) {
        requireView().findViewById<Label>(R.id.labelAddressShippingTitle).setText(title)
        requireView().findViewById<Label>(R.id.labelAddressShippingTitle).visibility =
            if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<Label>(R.id.labelAddressComplement)
            .setText(complement)
        requireView().findViewById<Label>(R.id.labelAddressComplement).visibility =
            if (complement.isNullOrEmpty()) View.GONE else View.VISIBLE

        // All parts go through one string resource, and null parts are passed to it unchanged. The
        // formatted text is then post-processed by toAddressWithoutNull.
        val address = (
            getString(
                com.ixvavio.farmaciasapp.address.R.string.label_full_address,
                street,
                number,
                neighborhood,
                city,
                state
            )
        ).toAddressWithoutNull()
        requireView().findViewById<Label>(R.id.labelAddressShipping).setText(address)
        requireView().findViewById<ImageView>(R.id.imageViewMoreAddress).setImageDrawable(
            ContextCompat.getDrawable(
                this.requireContext(), if (isPickup) {
                    R.drawable.ic_location
                } else {
                    R.drawable.ic_arrow_right
                }
            )
        )

        // Runs each time the card is filled, so the tooltip check repeats on every address update.
        showTooltipAddress()
    }

    private fun onDeliverySelected() {
        requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardDelivery)
            .cardSelected = true
        requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardPickUp)
            .cardSelected = false
        requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName).visibility =
            View.GONE
        requireView().findViewById<Label>(R.id.labelInformPickupAuthorizedPerson).visibility =
            View.GONE
        // This clears the name, and setShoppingCartInfoAuthorizedPerson at the end then copies the
        // empty field into the cart info. That erases pickupAuthorizedPerson, which marks delivery
        // as the chosen mode for preselection and cart validation. The text listener on this field
        // ignores the change because the pickup card was deselected above.
        requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName).setText("")
        // Delivery needs no name, so the button is enabled unconditionally. In pickup mode the
        // name listener decides instead.
        requireView().findViewById<PrimaryButton>(R.id.buttonGoToPayment).isEnabled = true

        val deliveryAddress = shoppingCartViewModel.state.deliveryAddress.value
        setupAddressCard(
            deliveryAddress?.title,
            deliveryAddress?.street,
            deliveryAddress?.number,
            deliveryAddress?.neighborhood,
            deliveryAddress?.city,
            deliveryAddress?.state,
            deliveryAddress?.complement
        )

        setShoppingCartInfoAuthorizedPerson()
    }

    private fun onPickupSelected() {
        requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardDelivery)
            .cardSelected = false
        requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardPickUp)
            .cardSelected = true
        requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName).visibility =
            View.VISIBLE
        requireView().findViewById<Label>(R.id.labelInformPickupAuthorizedPerson).visibility =
            View.VISIBLE
        requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName)
            .hint = getString(R.string.label_full_name)

        // Pickup shows the first cart's pharmacy. Pickup is offered only for carts with fewer than
        // two stores, so there is no other.
        val pharmacy = shoppingCartViewModel.state.shoppingCart.value?.carts?.firstOrNull()?.pharmacy
        setupAddressCard(
            pharmacy?.name,
            pharmacy?.address?.address,
            pharmacy?.address?.number,
            pharmacy?.address?.neighborhood,
            pharmacy?.address?.cityName,
            pharmacy?.address?.code,
            pharmacy?.address?.complement,
            true
        )

        // Prefills the name with the stored authorized person, or with the user's name when none
        // is stored.
        requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName).setText(
            if (shoppingCartViewModel.state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
                shoppingCartViewModel.state.user.value?.name
            } else {
                shoppingCartViewModel.state.shoppingCartInfo.value?.pickupAuthorizedPerson
            }
        )
    }

    private fun setupButtonNext() {
        // Saves the name and the notes into the cart info before navigating, so the payment step
        // sees the latest values. This matters because the name listener only writes in pickup
        // mode.
        requireView().findViewById<PrimaryButton>(R.id.buttonGoToPayment).setOnClickListener {
            shoppingCartViewModel.sendFirebaseEvent(
                FirebaseCheckoutInternalEvents.GO_TO_PAYMENT.key
            )
            setShoppingCartInfoAuthorizedPerson()
            setShoppingCartInfoObservation()
            findNavController().safeNavigation(R.id.action_shippingFragment_to_paymentsFragment)
        }
    }

    /**
     * Copies the current info with the notes replaced. While the info is still null, the copy is
     * null and null is passed on.
     */
    private fun setShoppingCartInfoObservation() {
        shoppingCartViewModel.setShoppingCartInfo(
            shoppingCartViewModel.state.shoppingCartInfo.value?.copy(
                shoppingCartObservation = requireView().findViewById<TextArea>(R.id.shippingObservations).getText()
            )
        )
    }

    /**
     * Follows the same pattern for the authorized person. An empty field stores an empty name,
     * which later reads as delivery mode.
     */
    private fun setShoppingCartInfoAuthorizedPerson() {
        shoppingCartViewModel.setShoppingCartInfo(
            shoppingCartViewModel.state.shoppingCartInfo.value?.copy(
                pickupAuthorizedPerson = requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName).getText()
            )
        )
    }

    private fun setupFragmentListener() {
        /*
            Result of [AddressChoiceDialog]: goes back when the cart changed, otherwise applies the chosen address.
         */
        setFragmentResultListener(this, "AddressChoiceDialog_Listener") { _, result ->
            if (result.getBoolean("CART_CHANGED", false)) {
                findNavController().popBackStack()
            } else {
                // When CART_CHANGED is false the bundle must hold ADDRESS, because the cast to a
                // non-null Address throws otherwise.
                shoppingCartViewModel.setDeliveryAddress(result.getSerializable("ADDRESS") as Address)
            }
        }

        setFragmentResultListener(this, "ErrorAddressDialog_Listener") { _, result ->
            val cancel = result.getBoolean("CANCEL")
            // Cancel restores the address saved in initialAddress and clears validShoppingCarts.
            // Its observer then sees null and does not reopen the error dialog. If no address was
            // saved, nothing happens.
            if (cancel) {
                initialAddress?.let {
                    shoppingCartViewModel.setDeliveryAddress(it)
                    shoppingCartViewModel.state.validShoppingCarts.value = null
                }
            } else {
                // Otherwise the address is reloaded and the carts of the reported pharmacies are
                // deleted. The completion callback clears validShoppingCarts and calls finish. The
                // cart reload below is issued right after deleteAllCarts is called, not from its
                // callback.
                shoppingCartViewModel.getDeliveryAddress()
                val pharmacies = result.get("PHARMACIES")
                @Suppress("UNCHECKED_CAST")
                (pharmacies as List<Store>?)?.let {
                    shoppingCartViewModel.deleteAllCarts(
                        it, requireContext()
                    ) {
                        shoppingCartViewModel.state.validShoppingCarts.value = null
                        this.finish()
                    }
                }
                shoppingCartViewModel.getShoppingCart()
            }
        }
    }

    private fun setupUi() {
        requireView().findViewById<ConstraintLayout>(R.id.addressShipping).setOnClickListener {
            // A tap on the address card depends on the mode: delivery opens address choice, and
            // pickup opens a map.
            val isDelivery =
                requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardDelivery).cardSelected
            if (isDelivery) {
                initialAddress = shoppingCartViewModel.state.deliveryAddress.value
                // The dialog is shown only when the current delivery address has an id.
                initialAddress?.id?.let {
                    val dialog = AddressChoiceDialog.newInstance(it)
                    activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)
                        ?.commit()
                }
            } else {
                val address =
                    shoppingCartViewModel.state.shoppingCart.value?.carts?.firstOrNull()?.pharmacy?.address
                // Builds a geo URI that queries the pharmacy's coordinates and lets the user pick
                // an app to open it. For example, lat -23.5 and lng -46.6 give
                // geo:0,0?q=-23.5,-46.6.
                startActivity(
                    Intent.createChooser(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=${address?.lat},${address?.lng}")
                        ), ""
                    )
                )
            }
        }

        // Notes are written to the cart info on every edit.
        requireView().findViewById<TextArea>(R.id.shippingObservations).addAfterTextChanged {
            setShoppingCartInfoObservation()
        }

        requireView().findViewById<EditText>(R.id.editAuthorizedPersonFullName)
            .addAfterTextChanged {
                // Only in pickup mode does the name control the button. The text must pass
                // isValidUserNameCompleted after trimming and isValidUserName as typed. The text
                // is saved as the authorized person whether or not it passes.
                if (requireView().findViewById<ShippingOptionCard>(R.id.shippingOptionCardPickUp).cardSelected) {
                    requireView().findViewById<PrimaryButton>(R.id.buttonGoToPayment).isEnabled =
                        it.trim().toString().isValidUserNameCompleted() && it.isValidUserName()
                    setShoppingCartInfoAuthorizedPerson()
                }
            }
    }

    /**
     * The shipping type to check is PICKUP when an authorized person is stored, otherwise
     * DELIVERY. Each cart whose own totals lack that type is collected. For example, with DELIVERY
     * selected and carts A with DELIVERY and B with only PICKUP, B's pharmacy is reported and the
     * error dialog opens. A null cart or an empty list opens nothing.
     */
    private fun validShoppingCartsObserver() = Observer<ShoppingCart?> { cart ->
        val selectedShipping =
            if (!shoppingCartViewModel.state.shoppingCartInfo.value?.pickupAuthorizedPerson.isNullOrEmpty()) {
                "PICKUP"
            } else {
                "DELIVERY"
            }

        val disabledPharmacies = ArrayList<Store>()
        cart?.carts?.forEach { storeCart ->
            if (storeCart.totals.firstOrNull { it.shippingType == selectedShipping } == null) {
                disabledPharmacies.add(storeCart.pharmacy)
            }
        }

        if (disabledPharmacies.size > 0) {
            onErrorAddress(disabledPharmacies)
        }
    }

    private fun onErrorAddress(pharmacies: List<Store>) {
        // Like AddressChoiceDialog, this dialog is added through the activity's fragment manager,
        // not this fragment's child manager.
        val dialog = ErrorAddressDialog.newInstance(pharmacies)
        activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
    }

    private fun showTooltipAddress() {
        ifTooltipNeeded("tooltipShoppingChangeAddress") {
            // Shown after 100 ms and only while a context and a view exist, since the fragment may
            // detach or lose its view during the delay.
            Handler(Looper.getMainLooper()).postDelayed({
                // Anchors the balloon below the tooltipChangeAddress view with zero offsets.
                context?.takeIf { view != null }?.let { context ->
                    getTooltipsBalloon(
                        context,
                        context.getString(R.string.label_tooltip_change_address),
                        getSafeLifeCycleOwner()
                    ).showAlignBottom(
                        requireView().findViewById<View>(R.id.tooltipChangeAddress),
                        0,
                        0
                    )
                }
            }, 100)
        }
    }
}
