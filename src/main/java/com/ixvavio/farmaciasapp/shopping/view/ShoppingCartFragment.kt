/*
 * Shows the shopping cart, one cart per pharmacy, and leads the user toward shipping. It observes
 * LiveData on an activity-scoped ShoppingCartViewModel and feeds each emission to the list
 * adapter, the payment section and the coupon section. Adapter callbacks become view model calls
 * or confirmation dialogs. Deletions wait for a CentralizedDialog result, so the pending store or
 * item is kept in fields until the result listener reads it. The go-to-shipping button first
 * validates the cart; the validated cart then either navigates at once or is shown with warning
 * sheets, and a second press navigates.
 */
package com.ixvavio.farmaciasapp.shopping.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.dialog.AlertBottomSheet
import com.ixvavio.farmaciasapp.core.dialog.CentralizedDialog
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.CouponSection
import com.ixvavio.farmaciasapp.core.ui.CouponValueDialog
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PaymentSection
import com.ixvavio.farmaciasapp.core.ui.ShoppingCartSteps
import com.ixvavio.farmaciasapp.core.ui.componentIsVisible
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.core.ui.isCouponActivated
import com.ixvavio.farmaciasapp.core.ui.isKeyboardOpen
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.onTouchListener
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.scrollToBottomView
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.core.ui.showErrorMessage
import com.ixvavio.farmaciasapp.core.utils.isNotCouponMinAmount
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.exception.Error
import com.ixvavio.farmaciasapp.exception.IoException
import com.ixvavio.farmaciasapp.exception.getErrorsFromException
import com.ixvavio.farmaciasapp.io.model.Cart
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartInfo
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.shopping.R
import com.ixvavio.farmaciasapp.shopping.adapter.ShoppingCartOrderAdapter
import com.ixvavio.farmaciasapp.shopping.adapter.ShoppingCartOrderAdapterListener
import com.ixvavio.farmaciasapp.shopping.viewModel.ShoppingCartViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the adapter's listener, so row actions (open store, delete, change quantity, open
 * item) arrive here.
 */
class ShoppingCartFragment : Fragment(), ShoppingCartOrderAdapterListener {

    /**
     * Obtained from the activity in setupViewModel, so its state outlives this fragment's view and
     * is shared with other fragments of the same activity.
     */
    lateinit var shoppingCartViewModel: ShoppingCartViewModel
    /**
     * Created with the fragment as listener. It is attached to the RecyclerView on each new view
     * and gets its data from the cart and cart info observers.
     */
    val adapter = ShoppingCartOrderAdapter(this)
    /**
     * Item waiting for removal to be confirmed. It is set only when a quantity of zero opens the
     * DELETE_ITEM dialog, and read when that dialog's result arrives.
     */
    private lateinit var shoppingCartItemDelete: ShoppingCartItem
    /**
     * Together with storePosition, identifies the pharmacy awaiting DELETE_STORE confirmation. The
     * position is passed to notifyItemRemoved once deleteCart reports back.
     */
    private var storeId: Long = 0
    var storePosition: Int = 0
    /**
     * Pharmacy id paired with shoppingCartItemDelete for the DELETE_ITEM confirmation.
     */
    private var itemStoreId: Long = 0
    /**
     * True until the first non-empty cart is shown on a new view. This makes the
     * unavailable-product and closed-store sheets from verifyShoppingCart appear once per view
     * rather than on every emission.
     */
    private var startCard: Boolean = true
    /**
     * Debounced scroll started while the keyboard is open. It is cancelled before a new one starts
     * and when the view is destroyed.
     */
    private var keyboardJob: Job? = null
    /**
     * Kept so the global layout listener can be removed in onDestroyView.
     */
    private var keyboardListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered here with the fragment as owner, not the view lifecycle owner.
        // LiveData only delivers while the fragment is started, which comes after onViewCreated,
        // so their requireView calls find a view.
        setupViewModel()
    }

    override fun onDestroyView() {
        // Clearing the validated cart makes a recreated view start from the validate step again,
        // instead of replaying an old result that would navigate or show sheets.
        shoppingCartViewModel.state.validShoppingCarts.value = null
        // Stops a pending keyboard scroll that would otherwise call requireView after the view is
        // gone.
        keyboardJob?.cancel()
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(R.string.label_title_order_summary)
        setupShoppingCartList()

        // The user is fetched here and again in onResume; setupButtonNext reads it to pick the
        // button label.
        shoppingCartViewModel.getCurrentUser()
        setupFragmentListener()
        setupKeyBoard(view)
        // Reset so the first cart emission on this new view runs verifyShoppingCart again.
        startCard = true
    }

    /**
     * Called on every non-empty cart emission, so the listeners are reassigned and a new delayed
     * check is posted each time.
     */
    private fun setupCoupon() {
        val couponActivated = isCouponActivated()
        // The section is shown only when isCouponActivated() returns false. This runs after
        // showItems has made it visible, so this decision is the one that stays.
        requireView().findViewById<CouponSection>(R.id.couponSection).visibility = if (!couponActivated) View.VISIBLE else View.GONE

        if (!couponActivated) {
            // The apply button sends whatever code the section holds at click time. The result
            // comes back through couponApplied or couponException.
            requireView().findViewById<CouponSection>(R.id.couponSection).buttonClicked = {
                shoppingCartViewModel.applyCoupon(requireView().findViewById<CouponSection>(R.id.couponSection).couponCode)
            }
            requireView().findViewById<CouponSection>(R.id.couponSection).clearListener = {
                shoppingCartViewModel.deleteCoupon()
            }
            // After 300 ms, once layout has settled, checks whether the coupon section is on
            // screen for the tooltip. The view null check covers a view destroyed in the meantime.
            Handler(Looper.getMainLooper()).postDelayed({
                if (view != null) showScrollBounds()
            }, 300)
        }
    }

    /**
     * Refreshes cart, delivery address and user on every resume, so changes made on other screens
     * appear here. It also broadcasts that the cart count may have changed.
     */
    override fun onResume() {
        shoppingCartViewModel.getShoppingCart()
        shoppingCartViewModel.getDeliveryAddress()
        shoppingCartViewModel.getCurrentUser()
        notifyCartChanged()
        super.onResume()
    }

    override fun onPharmacyClicked(storeId: Long) {
        // The view model answers through state.openStore, which openStoreObserver handles.
        shoppingCartViewModel.openStore(storeId)
    }

    override fun onDeleteItem(shoppingCartItem: ShoppingCartItem, pharmacyId : Long) {
        val context = requireContext()
        // Removes the item directly, without confirmation. The callback then broadcasts the new
        // cart quantity.
        shoppingCartViewModel.deleteOffer(shoppingCartItem, pharmacyId, context){
            notifyCartChanged()
        }
    }

    /**
     * Only opens a confirmation. The deletion happens in the CentralizedDialog_LISTENER result
     * with args DELETE_STORE, using the id and position saved here.
     */
    override fun onDeletePharmacy(pharmacy: Store, itemPosition: Int) {
        storeId = pharmacy.id
        storePosition = itemPosition
        val centralizedDialog = CentralizedDialog.newInstance(
            title = getString(R.string.label_delete_store),
            body = getString(R.string.label_delete_store_body, pharmacy.name),
            confirmText = getString(R.string.bt_delete_store),
            args = "DELETE_STORE"
        )
        activity?.supportFragmentManager?.beginTransaction()?.add(centralizedDialog, centralizedDialog.tag)?.commit()
    }

    override fun onShoppingCartItemClicked(page: String, pharmacyId : Long) {
        // The dialog reports back under ProductDetailDialog_Listener, which reloads the cart.
        val productDetailDialog = ProductDetailDialog.newInstance(page, pharmacyId)
        activity?.supportFragmentManager?.beginTransaction()?.add(productDetailDialog, productDetailDialog.tag)?.commit()
    }

    override fun onChangeItemQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int
    ) {
        // A quantity of zero means removal, which needs confirmation, so the item and pharmacy are
        // saved and the DELETE_ITEM dialog opens. Any other quantity goes straight to the view
        // model. For example, stepping from 1 to 0 opens the dialog, while 3 to 2 updates at once.
        if (quantity == 0) {
            itemStoreId = pharmacyId
            shoppingCartItemDelete = shoppingCartItem
            val centralizedDialog = CentralizedDialog.newInstance(
                title = getString(R.string.label_delete_item),
                confirmText = getString(R.string.label_delete),
                args = "DELETE_ITEM"
            )
            activity?.supportFragmentManager?.beginTransaction()?.add(centralizedDialog, centralizedDialog.tag)?.commit()
        } else {
            val context = requireContext()
            shoppingCartViewModel.updateOfferQuantity(
                shoppingCartItem,
                pharmacyId,
                quantity,
                context
            ) {
                // Runs after the update succeeds: broadcasts the count change, then logs the
                // quantity-changed analytics event.
                notifyCartChanged()
                shoppingCartViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.QUANTITY_CHANGED.key)
            }
        }
    }

    private fun setupViewModel() {
        // Activity-scoped provider, so the same instance serves the other fragments of this
        // activity.
        activity?.let {
            shoppingCartViewModel = ViewModelProviders.of(it).get(ShoppingCartViewModel::class.java)
        }
        // Drops any cart observer this fragment already holds before adding one, so a single
        // emission does not run shoppingCartObserver twice.
        shoppingCartViewModel.state.shoppingCart.removeObservers(this)
        shoppingCartViewModel.state.loading.observe(
            this, loadingObserver(this, R.id.loading_view)
        )
        shoppingCartViewModel.state.exception.observe(this, setupErrorObserver())
        shoppingCartViewModel.state.couponException.observe(this, couponErrorObserver())
        shoppingCartViewModel.state.shoppingCartInfo.observe(this, shoppingCartInfoObserver())
        shoppingCartViewModel.state.shoppingCart.observe(this, shoppingCartObserver())
        shoppingCartViewModel.state.validShoppingCarts.observe(this, validShoppingCartsObserver())
        shoppingCartViewModel.state.openStore.observe(this, openStoreObserver())
        shoppingCartViewModel.state.couponApplied.observe(this, couponAppliedObserver())
    }

    /**
     * Handles general errors once per Event. For an ApiRequestError, the message is parsed as JSON
     * into Error, and code 10002 shows the quantity sheet and stops there. Any other code, a parse
     * failure, or a non-numeric code that makes toInt throw falls through to the shared
     * errorObserver.
     */
    private fun setupErrorObserver() = Observer<Event<Exception>> { event ->
        event.contentIfNotHandled?.let { exception ->
            if (exception is IoException.ApiRequestError) {
                try {
                    val error =
                        Gson().fromJson(exception.message, Error::class.java)
                    when {
                        // A missing code becomes 0 through orZero, so it never matches.
                        error.code?.toInt().orZero() == 10002 -> {
                            // The description joins the quantity and name of the item in
                            // currentShoppingCartInfo, read as a ShoppingCartItem, with the stock
                            // from the error payload. For example, quantity 4 and name Gel give
                            // the text "4 Gel".
                            val alert = AlertBottomSheet.newInstance(
                                title = getString(com.ixvavio.farmaciasapp.core.R.string.label_title_quantity_items_changed),
                                imageResource = com.ixvavio.farmaciasapp.core.R.drawable.ic_quantity,
                                descriptionWarning = context?.getString(
                                    R.string.description_no_quantity,
                                    "${(shoppingCartViewModel.state.currentShoppingCartInfo.value as ShoppingCartItem?)?.quantity} ${(shoppingCartViewModel.state.currentShoppingCartInfo.value as ShoppingCartItem?)?.name}",
                                    error.data?.stock
                                ),
                                buttonUp = getString(com.ixvavio.farmaciasapp.core.R.string.label_understand)
                            )
                            activity?.supportFragmentManager?.beginTransaction()
                                ?.add(alert, alert.tag)?.commit()
                            // Returning here skips the generic handler, so only the sheet is
                            // shown.
                            return@Observer
                        }

                    }
                } catch (ex: Exception) {
                    //error default
                }
            }
            // Wrapped in a new Event because contentIfNotHandled has already consumed the original
            // one.
            errorObserver(this).onChanged(Event(exception))
        }
    }

    /**
     * Handles coupon failures. An ApiRequestError is mapped by its code to a CouponValueDialog
     * status that the coupon section shows; any other exception shows its message, if it has one.
     */
    private fun couponErrorObserver() = Observer<Event<Exception>> { event ->
        event.contentIfNotHandled?.let { exception ->
            if (exception is IoException.ApiRequestError) {
                try {
                    val errorCoupon = exception.getErrorsFromException()

                    // Codes are compared as strings: "422" gives ORDEM, "409" gives UTILIZED,
                    // "400" gives INVALID. Anything else reloads the cart and shows SERVER_ERROR.
                    val couponValue = when (errorCoupon.code) {
                        "422" -> CouponValueDialog.ORDEM.statusButton
                        "409" -> CouponValueDialog.UTILIZED.statusButton
                        "400" -> CouponValueDialog.INVALID.statusButton

                        else -> {
                            shoppingCartViewModel.getShoppingCart()
                            CouponValueDialog.SERVER_ERROR.statusButton
                        }
                    }
                    // Like couponAppliedObserver, this turns showAlert off before showDialog. The
                    // error's minimumValue is passed along to the dialog.
                    requireView().findViewById<CouponSection>(R.id.couponSection)
                        .showAlert = false
                    requireView().findViewById<CouponSection>(R.id.couponSection)
                        .showDialog(couponValue, errorCoupon.minimumValue)

                } catch (ex: Exception) {
                    // If reading the coupon error fails, the original exception goes to the
                    // general error handling.
                    errorObserver(this).onChanged(Event(exception))
                }
            } else {
                exception.message?.let { message ->
                    showErrorMessage(message)
                }
            }
        }
    }


    /**
     * Only a true result shows the APPLIED dialog; false is ignored here.
     */
    private fun couponAppliedObserver() = Observer<Event<Boolean>> { event ->
        event.contentIfNotHandled?.let { appliedSuccessfully ->
            if (appliedSuccessfully) {
                requireView().findViewById<CouponSection>(R.id.couponSection).showAlert = false
                requireView().findViewById<CouponSection>(R.id.couponSection).showDialog(CouponValueDialog.APPLIED.statusButton)
            }
        }
    }

    /**
     * Handles three result keys. A closed product detail reloads the cart, openSearch navigates to
     * the search graph, and the CentralizedDialog result carries an ARGS string naming which
     * confirmation was accepted.
     */
    private fun setupFragmentListener() {
        setFragmentResultListener("ProductDetailDialog_Listener") { _, _ ->
            shoppingCartViewModel.getShoppingCart()
        }

        setFragmentResultListener("openSearch") { _, _ ->
            context?.let {
                // Navigation is skipped when the fragment has no context.
                findNavController().safeNavigation(
                    resId = R.id.action_shoppingCartFragment_to_search_nav_graph
                )
            }
        }

        setFragmentResultListener("CentralizedDialog_LISTENER") { _, bundle ->
            val args = bundle.getString("ARGS")

            // Uses the storeId and storePosition saved by onDeletePharmacy. After deleteCart
            // reports back, the row is removed from the adapter, the empty-cart event is logged
            // and the count broadcast is sent.
            if (args == "DELETE_STORE") {
                val context = requireContext()
                shoppingCartViewModel.deleteCart(
                    storeId, context
                ) {
                    adapter.notifyItemRemoved(storePosition)
                    shoppingCartViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.EMPTY_CART.key)
                    notifyCartChanged()
                }
            }

            // Completes the removal started by onChangeItemQuantity by sending quantity 0 for the
            // saved item and pharmacy.
            if (args == "DELETE_ITEM") {
                val context = requireContext()
                shoppingCartViewModel.updateOfferQuantity(
                    shoppingCartItemDelete,
                    itemStoreId,
                    0,
                    context
                ) {
                    notifyCartChanged()
                    shoppingCartViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.QUANTITY_CHANGED.key)
                }
            }
        }
    }

    /**
     * Acts only on a non-null store and resets openStore to null first, so the same store is not
     * reopened when the observer becomes active again. The null it sets is then ignored by this
     * same observer.
     */
    private fun openStoreObserver() = Observer<Store?> { store ->
        store?.let {store->
            shoppingCartViewModel.state.openStore.value = null
            shoppingCartViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.OPEN_STORE.key)
            activity?.let {
                // The host receives a broadcast built by Actions.openNewPharmacy.
                it.sendBroadcast(Actions.openNewPharmacy(requireContext(), store))
            }
        }
    }

    /**
     * Receives the server-validated cart after a go-to-shipping press and compares each product
     * with the cart currently shown. Stock 0 disables the button and counts as out of stock,
     * hasChanged counts as changed, and a shown quantity above the new stock trims the product and
     * its totals. With nothing flagged, the validated value is cleared and navigation goes to
     * shipping; otherwise the adjusted cart replaces what the adapter and payment section show.
     */
    private fun validShoppingCartsObserver() = Observer<ShoppingCart?> { validShoppingCarts ->
        validShoppingCarts?.let { shoppingCart ->
            val shoppingCartInvalid = shoppingCartViewModel.state.shoppingCart.value
            val productsOutStock: MutableList<String> = mutableListOf()
            val productsInvalid: MutableList<String> = mutableListOf()
            val productsWithStockChanges : MutableList<String> = mutableListOf()
            val shoppingCartInvalidRequest = shoppingCart

            shoppingCartInvalidRequest.carts.forEach { cart ->
                cart.products.forEach { product ->
                    if (product.stock == 0) {
                        requireView().findViewById<LinearLayout>(R.id.buttonGoToShipping).isEnabled =
                            false
                        productsOutStock.add(product.name)
                    } else {
                        if (product.hasChanged == true) {
                            productsWithStockChanges.add(product.name)
                        }
                        // A product missing from the shown cart is skipped, because firstOrNull
                        // yields null.
                        shoppingCartInvalid?.carts?.firstOrNull { it.pharmacy.id == cart.pharmacy.id }?.products?.firstOrNull { it.productId == product.productId }
                            ?.let { currentShoppingCartProduct ->
                                if (currentShoppingCartProduct.quantity > product.stock) {
                                    val productsToDiscount =
                                        currentShoppingCartProduct.quantity - product.stock
                                    val discount = productsToDiscount * product.price
                                    // verifyChanges reads this flag later to show the
                                    // quantity-adjusted sheet.
                                    product.forcedStockChange = true
                                    cart.subtotal = cart.subtotal - discount
                                    shoppingCartInvalidRequest.allTotals?.forEach { summary ->
                                        summary.subtotal -= discount
                                        summary.total -= discount
                                    }
                                    product.amount = product.stock.times(product.price)
                                    productsInvalid.add(product.name)
                                    notifyCartChanged()
                                }
                            }
                    }
                }
            }
            // Runs on the adjusted cart before the navigate-or-show choice and does not affect
            // that choice.
            verifyChanges(shoppingCart)
            if (productsInvalid.isEmpty() && productsOutStock.isEmpty() && productsWithStockChanges.isEmpty()) {
                shoppingCartViewModel.state.validShoppingCarts.value = null
                findNavController().safeNavigation(
                    resId = R.id.action_shoppingCartFragment_to_shippingFragment
                )
            } else {
                // Leaving validShoppingCarts set here is what lets the next button press navigate
                // without validating again.
                adapter.shoppingCart = shoppingCart
                requireView().findViewById<PaymentSection>(R.id.paymentSection)?.shoppingCart = shoppingCart
            }
        }
    }

    /**
     * Scans the validated cart. Any closed cart, any product trimmed by validShoppingCartsObserver
     * and any product with hasChanged each turn on one flag, and showCartChangedDialog opens one
     * sheet per flag that is set.
     */
    private fun verifyChanges(
        validShoppingCarts: ShoppingCart
    ) {
        var stockChanges = false
        var priceChanges = false
        var isOpen = true
        validShoppingCarts.carts.forEach { cart ->
            if (!cart.isOpen) {
                isOpen = false
            }
            cart.products.forEach {
                if (it.forcedStockChange) {
                    stockChanges = true
                }
                if (it.hasChanged) {
                    priceChanges = true
                }
            }
        }
        showCartChangedDialog(
            stockChanges = stockChanges,
            priceChanges = priceChanges,
            isOpen = isOpen
        )
    }

    /**
     * Null is passed through as well, so the adapter and payment section also receive cleared
     * info.
     */
    private fun shoppingCartInfoObserver() = Observer<ShoppingCartInfo?> { shoppingCartInfo ->
        requireView().findViewById<PaymentSection>(R.id.paymentSection)?.shoppingCartInfo = shoppingCartInfo
        adapter.shoppingCartInfo = shoppingCartInfo
    }

    /**
     * Picks the label and click action from state: with no user the button signs in, with a user
     * but no carts it shows offers, and otherwise it goes to shipping. It is called from the cart
     * observer, so it reflects the user value at the moment a cart arrives.
     */
    private fun setupButtonNext() {
        if (shoppingCartViewModel.state.user.value == null) {
            requireView().findViewById<Label>(R.id.goToShippingLabel).text =
                getString(R.string.label_next_no_user_logged)
            requireView().findViewById<LinearLayout>(R.id.buttonGoToShipping)
                .setOnClickListener {
                    context?.let {
                        startActivity(
                            Actions.openSignIn(
                                it,
                                router = false
                            )
                        )
                    }
                }
        } else {
            val shoppingCart = shoppingCartViewModel.state.shoppingCart.value
            if (shoppingCart?.carts.isNullOrEmpty()) {
                requireView().findViewById<Label>(R.id.goToShippingLabel).text =
                    getString(R.string.label_see_offers)

                requireView().findViewById<LinearLayout>(R.id.buttonGoToShipping)
                    .setOnClickListener {
                        context?.let {
                            activity?.sendBroadcast(Actions.seeOffers(it))
                        }
                    }
            } else {
                requireView().findViewById<Label>(R.id.goToShippingLabel).text =
                    getString(R.string.label_go_to_shipping)

                requireView().findViewById<LinearLayout>(R.id.buttonGoToShipping)
                    .setOnClickListener {
                        shoppingCartViewModel.sendFirebaseEvent(AnalyticsRepositoryImpl.FirebaseCheckoutInternalEvents.GO_TO_SHIPPING.key)
                        // The first press validates against the delivery address, doing nothing if
                        // none is loaded, and the result returns through
                        // validShoppingCartsObserver. If a validated cart is still held after
                        // showing warnings, the press clears it and navigates.
                        if (shoppingCartViewModel.state.validShoppingCarts.value == null) {
                            shoppingCartViewModel.state.deliveryAddress.value?.let { address ->
                                shoppingCartViewModel.validateShoppingCart(address)
                            }
                        } else {
                            shoppingCartViewModel.state.validShoppingCarts.value = null
                            findNavController().safeNavigation(
                                resId = R.id.action_shoppingCartFragment_to_shippingFragment
                            )
                        }

                    }
            }
        }
    }

    /**
     * The global layout listener fires on every layout pass. While the keyboard is open, each pass
     * restarts a 300 ms wait, so the scroll happens only once layout settles.
     */
    private fun setupKeyBoard(view: View) {
        keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
            if (isKeyboardOpen()) {
                keyboardJob?.cancel()
                // The delay runs on the IO dispatcher and the view work switches to Main. This
                // scope is not tied to the lifecycle, so the job is kept and cancelled in
                // onDestroyView.
                keyboardJob = CoroutineScope(Dispatchers.IO).launch {
                    delay(300)
                    withContext(Dispatchers.Main) {
                        val nestedScrollView =
                            requireView().findViewById<NestedScrollView>(R.id.nestedScrollViewShoppingCart)
                        val couponSection =
                            requireView().findViewById<CouponSection>(R.id.couponSection)
                        val buttonSection =
                            requireView().findViewById<LinearLayout>(R.id.buttonSection)

                        // safeLet passes the three looked-up views to the block, which asks the
                        // scroll view to scroll to the coupon section, passing the button section
                        // height.
                        safeLet(
                            nestedScrollView,
                            couponSection,
                            buttonSection
                        ) { scrollView, couponSection, buttonSection ->
                            scrollView.scrollToBottomView(couponSection, buttonSection.height)
                        }
                    }
                }
            }
        }
        view.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * Main cart renderer. A null cart is ignored, and an empty cart list swaps in the empty
     * layout. Otherwise the data goes to the adapter and payment section, and the first emission
     * per view runs verifyShoppingCart. The button is disabled if stock 0 was flagged on that pass
     * or any cart is below its minimum order value.
     */
    private fun shoppingCartObserver() = Observer<ShoppingCart?> { shoppingCart ->
        shoppingCart ?: return@Observer
        // Runs even for an empty cart, so the button switches to the see-offers action.
        setupButtonNext()
        shoppingCartViewModel.sendEventChanceCart(shoppingCart)
        if (shoppingCart.carts.isNotEmpty()) {
            var stockOut = false
            adapter.shoppingCart = shoppingCart
            requireView().findViewById<PaymentSection>(R.id.paymentSection)
                .shoppingCart = shoppingCart

            showItems()
            if (startCard) {
                startCard = false
                // The callback runs once per product with stock 0 and sets stockOut. On later
                // emissions, only the minimum order check below can disable the button here.
                verifyShoppingCart(shoppingCart) {
                    stockOut = true
                }
            }
            shoppingCart.carts.forEach { cart ->
                val totals = cart.totals?.firstOrNull()
                val subtotal = totals?.subtotal ?: 0.0
                val minOrderValue = totals?.minimumOrderValue ?: 0.0
                if (subtotal < minOrderValue) {
                    stockOut = true
                }
            }

            requireView().findViewById<LinearLayout>(R.id.buttonGoToShipping).isEnabled = !stockOut
            // With more than one pharmacy, a notice shows the number of carts, for example "2" for
            // two stores.
            if (shoppingCart.carts.size > 1) {
                requireView().findViewById<CardView>(R.id.feedbackMultistoreContainer).visibility = View.VISIBLE

                requireView().findViewById<Feedback>(R.id.feedbackMultistore).feedbackDescription = getString(
                        R.string.label_multistore_environment_description_shopping,
                        shoppingCart.carts.size.toString()
                    )
            } else {
                requireView().findViewById<CardView>(R.id.feedbackMultistoreContainer).visibility = View.GONE
            }
            // setupCoupon runs after showItems, so its visibility choice overrides the VISIBLE set
            // there. The section then shows the applied code, if any, and whether the minimum
            // amount is not met.
            setupCoupon()
            requireView().findViewById<CouponSection>(R.id.couponSection)
                .setCouponApplied(shoppingCart.coupon?.code, shoppingCart.isNotCouponMinAmount())
        } else {
            hideItems()
        }
    }

    /**
     * Checks the cart as first shown for any closed cart and any product with stock 0.
     * unavailableProducts stays null unless such a product exists; it is then set to 0, the value
     * showCartChangedDialog treats as the signal for the unavailable-products sheet.
     */
    private fun verifyShoppingCart(
        shoppingCart: ShoppingCart,
        unavailableProductsCallback: () -> Unit,
    ) {
        var unavailableProducts: Int? = null
        var isOpenDelivery = true
        shoppingCart.carts.forEach { cart ->
            if (!cart.isOpen) isOpenDelivery = false
            cart.products.forEach { products ->
                if (products.stock == 0) {
                    unavailableProducts = 0
                    unavailableProductsCallback()
                }
            }
        }

        showCartChangedDialog(
            unavailableProducts = unavailableProducts,
            isOpenDelivery = isOpenDelivery,
            listCarts = shoppingCart.carts
        )

    }

    private fun hideItems() {
        requireView().findViewById<ConstraintLayout>(R.id.layoutNoCart).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollViewShoppingCart).visibility =
            View.GONE
    }

    /**
     * Restores every section hidden for the empty state. Coupon visibility is decided again by
     * setupCoupon right after.
     */
    private fun showItems() {
        requireView().findViewById<ConstraintLayout>(R.id.layoutNoCart).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollViewShoppingCart).visibility =
            View.VISIBLE
        requireView().findViewById<CouponSection>(R.id.couponSection)?.visibility = View.VISIBLE
        requireView().findViewById<PaymentSection>(R.id.paymentSection)?.visibility = View.VISIBLE
        requireView().findViewById<ShoppingCartSteps>(R.id.shoppingCartSteps)?.visibility =
            View.VISIBLE
    }


    /**
     * Runs on each new view. The adapter field outlives the view, so the reattached adapter keeps
     * the last cart it was given.
     */
    private fun setupShoppingCartList() {
        requireView().findViewById<RecyclerView>(R.id.shoppingCartItemList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.shoppingCartItemList).adapter = adapter
    }

    /**
     * Sends a cart-quantity broadcast for the host. Nothing is sent when the fragment has no
     * context or activity.
     */
    fun notifyCartChanged() {
        context?.let { context ->
            activity?.sendBroadcast(
                Actions.cartQuantityChanged(
                    context
                )
            )
        }
    }

    /**
     * Each non-null argument is checked on its own and can add its own AlertBottomSheet, so
     * several sheets may stack. Callers pass different subsets: verifyChanges gives stockChanges,
     * priceChanges and isOpen, while verifyShoppingCart gives unavailableProducts, isOpenDelivery
     * and listCarts.
     */
    private fun showCartChangedDialog(
        stockChanges: Boolean? = null,
        unavailableProducts: Int? = null,
        priceChanges: Boolean? = null,
        isOpen: Boolean? = null,
        isOpenDelivery: Boolean? = null,
        listCarts: List<Cart>? = null,
    ) {
        stockChanges?.let {
            if (it) {
                val dialog = AlertBottomSheet.newInstance(
                    title = getString(R.string.label_title_quantity_items_changed),
                    imageResource = R.drawable.ic_quantity_items,
                    descriptionWarning = getString(R.string.label_description_adjust_quantity_items_changed),
                    buttonUp = getString(R.string.label_understand)
                )
                activity?.supportFragmentManager?.beginTransaction()
                    ?.add(dialog, dialog.tag)?.commit()

            }
        }

        unavailableProducts?.let {
            // 0 is the only value that shows this sheet.
            if (it == 0) {
                val dialog = AlertBottomSheet.newInstance(
                    title = getString(R.string.label_title_unavailable_products),
                    imageResource = R.drawable.ic_unavailable_products,
                    descriptionWarning = getString(R.string.label_description_store_without_item),
                    buttonUp = getString(R.string.label_understand)
                )
                activity?.supportFragmentManager?.beginTransaction()
                    ?.add(dialog, dialog.tag)?.commit()
            }

        }

        priceChanges?.let {
            if (it) {
                val dialog = AlertBottomSheet.newInstance(
                    title = getString(R.string.label_title_price_changed_products),
                    imageResource = R.drawable.ic_prices_changed,
                    descriptionWarning = getString(R.string.label_description_value_some_items_changed),
                    buttonUp = getString(R.string.label_understand)
                )
                activity?.supportFragmentManager?.beginTransaction()
                    ?.add(dialog, dialog.tag)?.commit()
            }

        }

        isOpen?.let {
            if (!it) {
                // Unlike the other sheets, this one is built without button text.
                val dialog = AlertBottomSheet.newInstance(
                    title = getString(R.string.label_title_store_closed),
                    imageResource = R.drawable.ic_store_closed,
                    descriptionWarning = getString(R.string.label_description_store_closed)
                )
                activity?.supportFragmentManager?.beginTransaction()
                    ?.add(dialog, dialog.tag)?.commit()
            }

        }

        // Lists each closed pharmacy by name, one per line. For carts from pharmacies A and B
        // where only B is closed, the list holds just B's name.
        isOpenDelivery?.let { isOpen ->
            listCarts?.let {
                if (!isOpen && listCarts.isNotEmpty()) {
                    val storesDeliveryClosed = listCarts.filter { !it.isOpen }
                    val pharmacies = storesDeliveryClosed.joinToString(separator = "\n") {
                        it.pharmacy.name
                    }

                    // Arguments are passed by position, so their order must follow the parameter
                    // order of AlertBottomSheet.newInstance.
                    val dialog = AlertBottomSheet.newInstance(
                        getString(R.string.label_title_deadline_delivery), pharmacies,
                        getString(R.string.label_description_store_delivery),
                        R.drawable.ic_store_closed,
                        getString(R.string.label_description_store)
                    )
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.add(dialog, dialog.tag)?.commit()
                }
            }
        }
    }

    private fun showTooltipCoupon() {
        // The tooltip is shown only when ifTooltipNeeded allows it for the key
        // tooltipShoppingCartCoupon.
        ifTooltipNeeded("tooltipShoppingCartCoupon") {
            requireView().findViewById<CouponSection>(R.id.couponSection).showTooltipCoupon()
        }
    }

    private fun showComponentIsVisible() {
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollViewShoppingCart)
            ?.let { nestedScrollView ->
                requireView().findViewById<CouponSection>(R.id.couponSection)
                    .let { couponSection ->
                        nestedScrollView.componentIsVisible(couponSection) {
                            showTooltipCoupon()
                        }
                    }
            }
    }

    private fun showScrollBounds() {
        // Checks once now and again on every touch of the scroll view, so scrolling the coupon
        // section into view can trigger the tooltip.
        showComponentIsVisible()
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollViewShoppingCart)
            ?.onTouchListener {
                showComponentIsVisible()
            }
    }

}
