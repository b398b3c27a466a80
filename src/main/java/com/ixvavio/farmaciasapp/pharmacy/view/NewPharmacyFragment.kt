/*
 * Shows either one pharmacy's landing page or a filterable list of pharmacies, and switches
 * between the two whenever the held store changes. It reads a store from the host activity's
 * intent and asks the view model for it. Results come back through LiveData observers, which fill
 * the adapters and the header card; a null store shows the search section instead. Dialogs and
 * bottom sheets report back through named fragment result listeners, which reload the cart, set
 * the address, navigate to search, open a map or change filters. The selectedFilters list is
 * shared by the tag row, the filter sheet and the clear dialog, and every store reload turns it
 * into a filter map.
 */
package com.ixvavio.farmaciasapp.pharmacy.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.view.AddressChoiceDialog
import com.ixvavio.farmaciasapp.core.adapter.LandingPageAdapter
import com.ixvavio.farmaciasapp.core.adapter.LandingPageAdapterListener
import com.ixvavio.farmaciasapp.core.adapter.SearchResultsAdapter
import com.ixvavio.farmaciasapp.core.adapter.TagFiltersAdapter
import com.ixvavio.farmaciasapp.core.dialog.FilterBottomSheet
import com.ixvavio.farmaciasapp.core.dialog.PaymentMethodErrorDialog
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.CardStorePharmacy
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.MinimumOrderAndShippingProgressSection
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.showVirtualStockDialogIfNeeded
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.getAllStoreBaseFilters
import com.ixvavio.farmaciasapp.core.uiModel.filters.getRecyclerOrderByStore
import com.ixvavio.farmaciasapp.core.utils.getBaseFilterItem
import com.ixvavio.farmaciasapp.core.utils.getFiltersMap
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.utils.replaceFiltersSelected
import com.ixvavio.farmaciasapp.core.utils.setFiltersSelected
import com.ixvavio.farmaciasapp.core.utils.setSafeOnClickListener
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.LandingPageType
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.pharmacy.R
import com.ixvavio.farmaciasapp.pharmacy.dialog.PharmacyDetailsBottomSheet
import com.ixvavio.farmaciasapp.pharmacy.viewModel.NewPharmacyViewModel

/**
 * Acts as the listener for three adapter interfaces, so store clicks, cart changes and filter taps
 * from the adapters all land here; several of those callbacks have empty bodies.
 */
class NewPharmacyFragment : Fragment(),
    LandingPageAdapterListener,
    TagFiltersAdapter.AdapterListener,
    SearchResultsAdapter.AdapterListener {

    /**
     * When true, a new landing page keeps the current scroll position instead of scrolling back to
     * the top; it is set true only when the requested store id equals the view model's last store
     * id.
     */
    private var maintainScroll: Boolean = false
    /**
     * The store being shown; null means list mode. Change it only through setStore, so the visible
     * section is switched and the data reloaded.
     */
    private var store: Store? = null

    /**
     * Created on first use and scoped to this fragment, so every access below shares one view
     * model and one state object.
     */
    private val viewModel by lazy { ViewModelProvider(this)[NewPharmacyViewModel::class.java] }
    /**
     * The adapters are built once per fragment instance, not per view, and each receives this
     * fragment as its listener.
     */
    private val landingPageAdapter = LandingPageAdapter(this, true)
    private val adapterSearchStore = SearchResultsAdapter(true, this)
    private val tagsAdapter: TagFiltersAdapter = TagFiltersAdapter(this)

    /**
     * Filters applied to the store list; onOrdersClicked keeps at most one item per type by
     * removing items of the same type before adding.
     */
    private var selectedFilters: MutableList<BaseFilterItem> = mutableListOf()
    /**
     * Pharmacy name of the last product added from the search results, shown by the payment method
     * error dialog; empty until a product is added.
     */
    private var pharmacyNameAdded = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(
            R.layout.fragment_new_pharmacy,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The store comes from the host activity's intent rather than fragment arguments, so it
        // stays there until the logo click in store mode removes the extra.
        val intentExtras = activity?.intent?.extras
        val storeObject: Store? = intentExtras?.getSerializable("PHARMACY_OBJECT") as Store?

        storeObject?.let {
            // Example: if the last loaded store id is 7 and the intent holds store 7, scrolling is
            // kept; if lastStoreId holds no value, maintainScroll is false.
            maintainScroll = viewModel.state.lastStoreId.value?.equals(it.id) ?: false
            // When getStore returns null, list mode is shown at once; otherwise this method does
            // not set the store, and it is set later by onStoreItems when storeDetails emits.
            if (viewModel.getStore(it.id) == null) {
                setStore(null)
            }
        } ?: run { setStore(null) }
        // Observers are registered after the initial mode is chosen; LiveData still hands each of
        // them its current value when it attaches.
        setupObservables()
        setupFragmentListener()
        // User and delivery address are requested only after the observers exist, so their results
        // reach feedbackLogin and deliveryAddressObserver.
        viewModel.getUser()
        viewModel.getDeliveryAddress()
    }

    /**
     * Every store change goes through here, so onStoreChanged toggles the sections and reloads
     * data; setting the same value again still triggers a reload.
     */
    private fun setStore(value: Store?) {
        store = value
        onStoreChanged()
    }

    private fun setupFragmentListener() {
        // Any result from the product detail dialog reloads the cart; the bundle is ignored.
        setFragmentResultListener(
            "ProductDetailDialog_Listener"
        ) { _, _ ->
            viewModel.getShoppingCart()
        }
        setFragmentResultListener(
            "AddressChoiceDialog_Listener"
        ) { _, bundle ->
            val address = bundle.getSerializable("ADDRESS") as Address
            // The chosen address is passed to the view model as the delivery address.
            viewModel.setDeliveryAddress(address)
        }
        setFragmentResultListener(
            "openSearch"
        ) { _, bundle ->
            context?.let {
                // The received bundle is forwarded unchanged as the search graph's arguments;
                // nothing happens when the fragment has no context.
                findNavController().safeNavigation(
                    R.id.action_newPharmacy_to_search_nav_graph,
                    bundle
                )
            }
        }

        setFragmentResultListener(
            "PharmacyDetailsBottomSheet_Listener"
        ) { _, bundle ->
            val pharmacyName = bundle.getString("PHARMACY_NAME") ?: ""
            val address = bundle.getString("ADDRESS_WAREHOUSE") ?: ""
            // A missing LAT or LNG is read as 0.0 by getDouble; both are narrowed to Float for the
            // map intent.
            val lat = (bundle.getDouble("LAT")).orZero()
            val lng = (bundle.getDouble("LNG")).orZero()
            context?.let {
                it.startActivity(
                    Actions.openPharmacyMap(
                        it,
                        pharmacyName,
                        address,
                        lat.toFloat(),
                        lng.toFloat()
                    )
                )
            }
        }
        setFragmentResultListener(
            "RedInfoDialog_Listener"
        ) { _, bundle ->
            if (!bundle.containsKey("ARGS")) return@setFragmentResultListener
            // The selection flag on each item is reset before the list is emptied; otherwise those
            // objects would still report isSelected true.
            selectedFilters.forEach {
                it.isSelected = false
            }

            selectedFilters.clear()

            // Reloads the store list with the now empty filter map.
            viewModel.getStores(selectedFilters.getFiltersMap())
        }

        setFragmentResultListener(
            "FilterBottomSheet_Listener"
        ) { _, bundle ->
            val clearFilters = bundle.getBoolean("CLEAR_FILTERS")
            // A clear request does not clear anything directly; it opens a confirmation dialog,
            // and that dialog's answer is handled by RedInfoDialog_Listener above.
            if (clearFilters) {
                val dialog = RedInfoDialog.newInstance(
                    title = getString(R.string.clear_filters_title),
                    body = getString(R.string.clear_filters_subtitle),
                    cancelText = getString(R.string.info_dialog_cancel_bt),
                    confirmText = getString(R.string.clear_bt)
                )
                activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
            } else {
                val filters: MutableList<BaseFilter> =
                    bundle.get("STAGED_FILTERS") as MutableList<BaseFilter>
                // The staged filters from the sheet are applied to selectedFilters by
                // replaceFiltersSelected, then the list is reloaded with the resulting map.
                selectedFilters.replaceFiltersSelected(filters)
                viewModel.getStores(selectedFilters.getFiltersMap())
            }
        }
    }

    /**
     * Wires store mode: the landing page adapter, the header's info action, product search within
     * this store, and a back arrow that returns to list mode. It runs on each store change, so
     * each listener is replaced rather than added again.
     */
    private fun setupStoreView() {
        requireView().findViewById<RecyclerView>(R.id.pharmacyContainer).adapter = landingPageAdapter
        // Sends an analytics event and opens the details sheet; nothing happens when no store is
        // held.
        requireView().findViewById<CardStorePharmacy>(R.id.pharmacyHeader).knowMoreClick = {
            store?.let { store ->
                viewModel.sendFirebaseEvent(
                    AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.MORE_INFO.key,
                    store.id
                )

                val sheet = PharmacyDetailsBottomSheet.newInstance(store)
                activity?.supportFragmentManager?.beginTransaction()?.add(sheet, sheet.tag)?.commit()
            }
        }

        requireView().findViewById<Label>(R.id.editTerms).setSafeOnClickListener {
            store?.let { store -> viewModel.sendFirebaseEvent(
                AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.SEARCH.key,
                store.id
            ) }
            context?.let {
                // The store id is passed as text so the search starts within this store; only the
                // intent's extras are used as navigation arguments.
                val intent = Actions.openSearch(
                    it, firstStore = store?.id.toString()
                )
                findNavController().safeNavigation(
                    R.id.action_newPharmacy_to_search_nav_graph,
                    intent.extras
                )
            }
        }

        requireView().findViewById<Label>(R.id.editTerms)
            .setHint(getString(R.string.hint_search_products_new))

        // The logo acts as back: it drops the intent extra so a recreated view will not reopen the
        // store, switches to list mode, and clears storeDetails so a later delivery to
        // onStoreItems cannot put the store back.
        requireView().findViewById<ImageView>(R.id.imageLogo).setOnClickListener {
            activity?.intent?.removeExtra("PHARMACY_OBJECT")
            setStore(null)
            viewModel.state.storeDetails.value = null
        }

        requireView().findViewById<ImageView>(R.id.imageLogo)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_left))

        // Store mode uses a 24 dp square icon, while search mode uses a 26 dp width and a
        // wrap_content height.
        requireView().findViewById<ImageView>(R.id.imageLogo).layoutParams.width =
            requireView().findViewById<ImageView>(R.id.imageLogo).getPixelFromDp(24)
        requireView().findViewById<ImageView>(R.id.imageLogo).layoutParams.height =
            requireView().findViewById<ImageView>(R.id.imageLogo).getPixelFromDp(24)
    }

    /**
     * Wires list mode: a search over all stores with no store id, the logo as the activity's back
     * press, the tag filter row and the search results adapter.
     */
    private fun setupSearchView() {
        requireView().findViewById<Label>(R.id.editTerms)
            .setHint(getString(R.string.hint_search_stores))
        requireView().findViewById<Label>(R.id.editTerms).setSafeOnClickListener {
            context?.let {
                val intent = Actions.openSearch(it)
                findNavController().safeNavigation(
                    R.id.action_newPharmacy_to_search_nav_graph,
                    intent.extras
                )
            }
        }

        requireView().findViewById<ImageView>(R.id.imageLogo)
            .setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_left))
        requireView().findViewById<ImageView>(R.id.imageLogo).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<ImageView>(R.id.imageLogo).layoutParams.width =
            requireView().findViewById<ImageView>(R.id.imageLogo).getPixelFromDp(26)

        requireView().findViewById<ImageView>(R.id.imageLogo).layoutParams.height =
            ViewGroup.LayoutParams.WRAP_CONTENT

        setupTagFiltersList()
        requireView().findViewById<RecyclerView>(R.id.searchResultsList).adapter =
            adapterSearchStore
    }

    /**
     * A store page of null loads as an empty string. List mode hides the shipping progress bar and
     * reloads stores with the currently selected filters.
     */
    private fun onStoreChanged() {
        // Exactly one of the two sections is visible, chosen by whether a store is held.
        requireView().findViewById<NestedScrollView>(R.id.storeSection).isVisible = store != null
        requireView().findViewById<NestedScrollView>(R.id.searchSection).isVisible = store == null
        store?.let {
            // Views are wired first, then this store's page is requested; the items come back
            // through onLandingPageItems.
            setupStoreView()
            viewModel.getPharmacyLandingPage(store?.page.orEmpty())
        } ?: run {
            requireView().findViewById<MinimumOrderAndShippingProgressSection>(R.id.progressBarContainer).isVisible =
                false
            setupSearchView()
            viewModel.getStores(selectedFilters.getFiltersMap())
        }
    }

    /**
     * Each observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
     * and registered again on the next onViewCreated without duplicates.
     */
    private fun setupObservables() {
        viewModel.state.landingPageItems.observe(viewLifecycleOwner, ::onLandingPageItems)
        viewModel.state.storeDetails.observe(viewLifecycleOwner, ::onStoreItems)
        viewModel.state.shoppingCart.observe(viewLifecycleOwner, ::onShoppingCart)
        viewModel.state.stores.observe(viewLifecycleOwner, ::onStores)
        viewModel.state.user.observe(viewLifecycleOwner, ::feedbackLogin)
        viewModel.state.loading.observe(viewLifecycleOwner, loadingObserver(R.id.loading_view))
        viewModel.state.exception.observe(viewLifecycleOwner, errorObserver())
        viewModel.state.paymentMethodException.observe(viewLifecycleOwner, paymentMethodExceptionObserver())
        viewModel.state.deliveryAddress.observe(viewLifecycleOwner, deliveryAddressObserver())
        viewModel.state.newAddress.observe(viewLifecycleOwner, newAddressObserver())
    }

    private fun feedbackLogin(user: User?) {
        val isLoggedIn = user != null
        // The search adapter only learns whether a user is present, judged by the emitted user
        // being non-null.
        adapterSearchStore.isUserLogged = isLoggedIn
    }

    /**
     * Each event with content opens the payment method error dialog for the pharmacy of the last
     * added product; the dialog's action reloads the cart.
     */
    private fun paymentMethodExceptionObserver() = Observer<Event<Exception>> { event ->
        event.getContentIfNotHandled()?.let {
            val dialog = PaymentMethodErrorDialog(pharmacyNameAdded, "storeIncompatible") {
                viewModel.getShoppingCart()
            }
            activity?.supportFragmentManager?.beginTransaction()?.apply {
                add(dialog, dialog.tag)
                commit()
            }
        }
    }

    /**
     * Sets the address label and makes the address row open the chooser for this address id; a
     * null address leaves both unchanged.
     */
    private fun deliveryAddressObserver() = Observer<Address?> { address ->
        address?.let {
            setupButtonOpenAddress(it.id)
            requireView().findViewById<Label>(R.id.labelAddress)
                .text = context?.getString(R.string.label_address_and_number, it.street, it.number)
        }
    }

    /**
     * Works like the delivery address observer but also reruns onStoreChanged, so the landing page
     * or the store list reloads for the new address.
     */
    private fun newAddressObserver() = Observer<Address?> { address ->
        address?.let {
            setupButtonOpenAddress(it.id)
            requireView().findViewById<Label>(R.id.labelAddress)
                .text = context?.getString(R.string.label_address_and_number, it.street, it.number)
            onStoreChanged()
        }
    }

    /**
     * A null list is ignored; the tag row is rebuilt after every list so its marks match
     * selectedFilters.
     */
    private fun onStores(stores: List<Store>?) {
        stores ?: return
        adapterSearchStore.totalResults = stores.size
        adapterSearchStore.stores = stores.toMutableList()
        setupTagFiltersList()
    }

    private fun onStoreItems(result: Store?) {
        // The cart is requested on every emission, including null, so the cart-dependent views
        // refresh even after the store is cleared.
        viewModel.getShoppingCart()

        result?.let { result ->
            setStore(result)
            // setStore has already wired the views and requested the landing page; only then does
            // the header card get its favorite handler and the store itself.
            requireView().findViewById<CardStorePharmacy>(R.id.pharmacyHeader)
                .onFavoriteChange = { favorite ->
                    viewModel.changeStoreFavorite(favorite, result.id)
                }

            requireView().findViewById<CardStorePharmacy>(R.id.pharmacyHeader)
                .pharmacyStoreCard = store
        }
    }

    private fun onLandingPageItems(result: List<LandingPageComponent>?) {
        // Unless maintainScroll is set, the store section scrolls back to the top over 1200 ms; a
        // null result leaves the adapter's data unchanged.
        if (maintainScroll.not()) {
            requireView().findViewById<NestedScrollView>(R.id.storeSection)
                .smoothScrollTo(0, 0, 1_200)
        }
        result?.let { landingPageAdapter.landingPageData = it }
    }

    private fun onShoppingCart(result: ShoppingCart?) {
        landingPageAdapter.shoppingCart = result

        // The progress bar is touched only for stores that have a DELIVERY shipping entry; the
        // cart is matched by pharmacy name, not by id.
        val storeShipping = store?.shippings?.firstOrNull { it.type == "DELIVERY" }
        if (storeShipping != null) {
            val currentCart = result?.carts?.firstOrNull { it.pharmacy.name == store?.name }

            requireView().findViewById<MinimumOrderAndShippingProgressSection>(R.id.progressBarContainer)
                .isVisible =
                !(storeShipping.minimumOrderValue == 0.0 && storeShipping.minimumFreeShipping == 0.0)
            // The visibility just set is passed on as isReadOnly, and a missing cart counts as a
            // subtotal of zero.
            val isVisible =
                requireView().findViewById<MinimumOrderAndShippingProgressSection>(R.id.progressBarContainer).isVisible
            requireView().findViewById<MinimumOrderAndShippingProgressSection>(R.id.progressBarContainer)
                .setValues(
                    storeShipping.minimumOrderValue,
                    storeShipping.minimumFreeShipping,
                    currentCart?.subtotal.orZero(),
                    store?.name,
                    isReadOnly = isVisible
                )
        }
    }

    override fun onActionClicked(action: SmartAction, type: LandingPageType?, itemName: String?) {
        // Category taps report under the category extra key, while products, slider banners and
        // carousel banners report under display_name; any other type sends no event but still
        // resolves the action.
        val firebaseEventAndExtra: Pair<String?, Pair<String, String>?> = when(type) {
            LandingPageType.PRODUCTS -> AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.CAROUSEL_DISPLAY_MORE.key to Pair(
                "display_name", itemName ?: ""
            )
            LandingPageType.BANNER_SLIDER -> AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.SLIDER_BANNER.key to Pair(
                "display_name", itemName ?: ""
            )
            LandingPageType.BANNER_CAROUSEL -> AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.CAROUSEL_BANNER.key to Pair(
                "display_name", itemName ?: ""
            )
            LandingPageType.CATEGORIES -> AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.CLICK_CATEGORY.key to Pair(
                "category", itemName ?: ""
            )
            else -> null to null
        }

        // The event needs a store id, so it is skipped when no store is held; every branch that
        // yields an event also yields an extra, so the fallback pair is never used.
        firebaseEventAndExtra.first?.let { firebaseEvent ->
            store?.let {
                viewModel.sendFirebaseEvent(
                    firebaseEvent,
                    it.id,
                    firebaseEventAndExtra.second ?: Pair("display_name", "")
                )
            }
        }
        // resolveAction may return no intent, in which case nothing is started.
        Actions.resolveAction(
            requireContext(),
            action,
            actionName = itemName,
            pharmacyId = store?.id.toString()
        )?.let {
            startActivity(it)
        }
    }

    override fun onStoreClicked(store: Store) {
        // Scroll position is kept only when the tapped store is the one last loaded; this method
        // fetches the store through the view model and does not call setStore itself.
        maintainScroll = store.id == viewModel.state.lastStoreId.value
        viewModel.getStore(store.id)
    }

    override fun onProductClicked(product: SearchOffer, displayName: String?) {
        // Logs the open event with the offer's pharmacy id, then shows the product detail dialog
        // on the activity's fragment manager, flagged as opened from the search list.
        viewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.OPEN_PRODUCT.key,
            product.pharmacy.id,
            Pair("display_name", displayName ?: "")
        )

        activity?.supportFragmentManager?.let {
            val transaction = it.beginTransaction()
            val dialog = ProductDetailDialog.newInstance(
                product.product.page,
                pharmacyId = product.pharmacy.id,
                openBySearchList = true
            )
            transaction.add(dialog, dialog.tag)
            transaction.commit()
        }
    }

    override fun onLoadMore(offset: Int) {
    }

    override fun onFavoritePharmacyChanged(favorite: Boolean, pharmacyId: Long) {
        viewModel.changeStoreFavorite(favorite, pharmacyId)
    }

    /**
     * The click listener is replaced each time an address arrives, so the chooser opens for the
     * most recent address id.
     */
    private fun setupButtonOpenAddress(addressId: String) {
        requireView().findViewById<ConstraintLayout>(R.id.layoutAddress).setOnClickListener {
            openAddressChoiceDialog(addressId)
        }
    }

    private fun openAddressChoiceDialog(addressId: String?) {
        // A null id opens no dialog.
        addressId?.let { id ->
            val dialog = AddressChoiceDialog.newInstance(id)
            activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
        }
    }

    override fun onPharmacyClicked(store: Store) {
        /// No-op
    }

    override fun onOrderPharmaciesClicked() {
        /// No-op
    }

    override fun onFavoriteChanged(favorite: Boolean, storeId: Long) {
        /// No-op
    }

    override fun onFavoriteProductChanged(favorite: Boolean, productId: Long) {
        /// No-op
    }

    override fun onChangeItemQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int
    ) {
        // Quantity 0 counts as removal, a lower quantity than the item's current one as a
        // decrease, and anything else as an add; for example, an item at 3 going to 2 logs a
        // decrease, while going to 3 or 4 logs an add.
        val eventName = when {
            quantity == 0 -> AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.REMOVE_FROM_CART.key
            shoppingCartItem.quantity > quantity -> AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.DECREASE_ITEM_QUANTITY.key
            else -> AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.ADD_TO_CART.key
        }

        viewModel.sendFirebaseEvent(
            eventName,
            pharmacyId
        )

        // The callback broadcasts a cart change once the view model invokes it.
        viewModel.updateOfferQuantity(
            shoppingCartItem, pharmacyId, quantity, requireContext(),
            callback = {
                notifyCartChanged()
            }
        )
    }

    private fun notifyCartChanged() {
        // The broadcast goes through the activity and is skipped when the fragment has no context.
        context?.let { activity?.sendBroadcast(Actions.cartQuantityChanged(it)) }
    }

    override fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String?) {
        // The name is stored first so a payment method error dialog can name this pharmacy; then
        // one unit of the offer is added, and the callback broadcasts the change and checks
        // virtual stock.
        pharmacyNameAdded = product.pharmacy.name
        viewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseStoreInternalEvents.ADD_TO_CART.key,
            pharmacyId,
            Pair("display_name", displayName ?: "")
        )
        viewModel.addOffer(
            requireContext(),
            1,
            product.product.id,
            product.offer.id,
            pharmacyId,
            callback = {
                notifyCartChanged()
                virtualStock(pharmacyId)
            }
        )
    }

    override fun onClickedLogin() {
        viewModel.sendFirebaseNoPayloadEvent(AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.CTA_LOGIN_SEARCH_RESULTS_ITEMS.key)
        startActivity(
            Actions.openSignIn(
                requireContext()
            )
        )
    }

    override fun onFilterClicked() {
        // Builds the full set of store filters fresh on each call and marks those already in
        // selectedFilters, so the sheet opens with the current choices; its answer arrives at
        // FilterBottomSheet_Listener.
        val recyclerOrderByStore = getAllStoreBaseFilters()
        recyclerOrderByStore.forEach {
            it.setFiltersSelected(selectedFilters)
        }
        val sheet = FilterBottomSheet.newInstance(
            initialFilters = recyclerOrderByStore,
            title = getString(R.string.label_filters),
            isFilters = true
        )
        activity?.supportFragmentManager?.beginTransaction()?.add(sheet, sheet.tag)?.commit()
    }

    override fun onOrdersClicked(itemPosition: Int, order: String, isSelect: Boolean) {
        // A tapped tag replaces any selected filter of the same type, and deselecting just removes
        // that type; an order string that maps to no filter changes nothing but still reloads the
        // list.
        requireView().findViewById<RecyclerView>(R.id.tagFiltersList).smoothScrollToPosition(0)
        order.getBaseFilterItem()?.let { baseFilterItem ->
            selectedFilters.removeAll { it.type == baseFilterItem.type }
            if (isSelect) {
                baseFilterItem.isSelected = true
                selectedFilters.add(baseFilterItem)
            }
        }

        viewModel.getStores(selectedFilters.getFiltersMap())
    }

    private fun setupTagFiltersList() {
        // The layout manager and adapter are set again on each call, because both setupSearchView
        // and onStores run this method.
        requireView().findViewById<RecyclerView>(R.id.tagFiltersList).apply {
            layoutManager = LinearLayoutManager(this@NewPharmacyFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = tagsAdapter
        }

        val list = getRecyclerOrderByStore().setFiltersSelected(selectedFilters).apply {
            // The first tag shows as selected whenever any filter is active; first() requires the
            // order list to hold at least one tag.
            first().isSelected = selectedFilters.any()
        }

        tagsAdapter.tagsList = list.toMutableList()
    }

    private fun virtualStock(pharmacyId: Long){
        context?.let { context ->
            val currentCart = viewModel.state.shoppingCart.value?.carts.orEmpty()
            currentCart.showVirtualStockDialogIfNeeded(context, pharmacyId)
        }
    }

    override fun initStores(params: String?) {
        // No-op
    }
}
