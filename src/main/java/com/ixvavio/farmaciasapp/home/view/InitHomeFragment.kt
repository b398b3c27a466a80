/*
 * Shows the home landing page: a single RecyclerView holds landing-page components and a list of
 * stores, both fed by an activity-scoped InitHomeViewModel whose LiveData state the fragment
 * observes once its view exists. Taps arrive through the LandingPageAdapterListener callbacks,
 * which log analytics events and then either ask the view model for a page by slug, start an
 * intent, send a broadcast or open a dialog. Results from those dialogs return through the
 * fragment-result keys registered in setupFragmentListener, and they reload stores, cart or
 * address. slugTerm, pharmaciesFilters and selectedFilters hold the current page and store-filter
 * state that these paths share. setupViewModel must run in onCreate before any other method
 * touches initHomeViewModel.
 */
package com.ixvavio.farmaciasapp.home.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.view.AddressChoiceDialog
import com.ixvavio.farmaciasapp.core.adapter.LandingPageAdapter
import com.ixvavio.farmaciasapp.core.adapter.LandingPageAdapterListener
import com.ixvavio.farmaciasapp.core.dialog.FilterBottomSheet
import com.ixvavio.farmaciasapp.core.dialog.PaymentMethodErrorDialog
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.Feedback
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getTooltipsBalloon
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeeded
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.safeLifeCycleOwner
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.showVirtualStockDialogIfNeeded
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterType
import com.ixvavio.farmaciasapp.core.uiModel.filters.ChipFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterType
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterValue
import com.ixvavio.farmaciasapp.core.uiModel.filters.OrderByFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.getAllStoreBaseFilters
import com.ixvavio.farmaciasapp.core.uiModel.filters.copy
import com.ixvavio.farmaciasapp.core.utils.getFiltersMap
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.core.utils.orZero
import com.ixvavio.farmaciasapp.core.view.PlayStoreDialog
import com.ixvavio.farmaciasapp.home.R
import com.ixvavio.farmaciasapp.home.viewModel.InitHomeViewModel
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.LandingPageType
import com.ixvavio.farmaciasapp.io.model.Order
import com.ixvavio.farmaciasapp.io.model.PageApi
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.io.util.getQueryFromString
import com.ixvavio.farmaciasapp.order.dialog.OrderRateDialog

/**
 * The fragment is the adapter's listener, so the adapter can be built at field initialization with
 * this.
 */
class InitHomeFragment : Fragment(), LandingPageAdapterListener {

    /**
     * Assigned only in setupViewModel; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var initHomeViewModel: InitHomeViewModel
    /**
     * Slug of the page last delivered by slugPageObserver. Null means the home page is shown;
     * landingPageDataObserver resets it to null, and the back handler and swipe refresh read it.
     */
    private var slugTerm: String? = null
    private val adapter = LandingPageAdapter(this)
    /**
     * Full filter model handed to FilterBottomSheet. It is replaced by the sheet's staged filters
     * or by the copy built in selectFilterByParam.
     */
    private var pharmaciesFilters = getAllStoreBaseFilters()
    /**
     * Items currently marked selected, turned into the store query by getFiltersMap. They are the
     * same objects held inside pharmaciesFilters, so changing isSelected here also changes what
     * the sheet shows.
     */
    private val selectedFilters: MutableList<BaseFilterItem> = mutableListOf()
    /**
     * Store name of the last product added, shown in the payment-method error dialog.
     */
    private var pharmacyNameAdded = ""
    /**
     * Key inside the SHOWED_RATE_DIALOG preferences that counts rate dialogs closed without a
     * rating.
     */
    private val SHOWED_DIALOG_QUANTITY = "SHOWED_DIALOG_QUANTITY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, which already calls initHomeViewModel.
        setupViewModel()
        startInAppMessaging()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ENTRY_HOME is sent on every view creation and paired with EXIT_HOME in onDestroyView, so
        // coming back from the back stack logs a new entry.
        initHomeViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.ENTRY_HOME.key
        )
        // Observes with the fragment itself as owner, not viewLifecycleOwner, because the view
        // does not exist yet at this point.
        attachActivityObserver()
        return inflater.inflate(R.layout.fragment_init_home, container, false)
    }

    override fun onDestroyView() {
        initHomeViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.EXIT_HOME.key
        )
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and its adapter are set up before setupObservers, so data that arrives at once
        // goes to an attached adapter.
        setupListHomeItems()
        setupButtonSearch()
        adapter.fragmentView = parentFragment
        setupFragmentListener()
        setupObservers()
        initHomeViewModel.sendEventHomeLinx()
    }

    override fun onResume() {
        // Reloads the delivery address on every resume; deliveryAddressObserver then updates the
        // header.
        initHomeViewModel.getDeliveryAddress()
        super.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is always enabled, so it consumes every back press while this fragment is
        // started. When slugTerm is null the activity finishes without calling getHome. On a slug
        // page, getHome() runs as part of the condition and reloads the home page, and the
        // activity finishes only if that call returns null.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (slugTerm == null || initHomeViewModel.getHome() == null) {
                    activity?.finish()
                }
            }
        })
    }

    private fun attachActivityObserver() {
        try {
            // Expects HomeMainActivity as host. Each unhandled favorites event from its view model
            // triggers the unrated-order check.
            val mainActivity = activity as HomeMainActivity
            mainActivity.mainHomeViewModel.state.favorites.observe(this, onFavorites())
        } catch (e: UninitializedPropertyAccessException) {
            // The activity's view model may not be ready yet; retry shortly
            Handler(Looper.getMainLooper()).postDelayed({
                attachActivityObserver()
            }, 500)
        }
    }

    private fun resolvePage() {
        // Reads the SMART_ACTION extra once. Only an open_page action with a non-empty identifier
        // loads a page here, and errors from that call are ignored.
        val smartAction = activity?.intent?.extras?.let {
            if (it.containsKey("SMART_ACTION")) {
                it.getSerializable("SMART_ACTION") as SmartAction?
            } else {
                null
            }
        }
        if (smartAction?.type == "open_page") {
            if (!smartAction.identifier.isNullOrEmpty()) {
                try {
                    smartAction.identifier?.let {
                        initHomeViewModel.getPageBySlug(it)
                    }
                } catch (ignore: Exception) {
                }
            }
        }
        // The extra is removed whatever its type, so the next home load does not act on it again.
        if (activity?.intent?.extras?.containsKey("SMART_ACTION") == true) {
            activity?.intent?.removeExtra("SMART_ACTION")
        }
    }

    /**
     * The same one-shot pattern for DEEPLINK_SLUG. Because it runs before resolvePage, a deep link
     * and an open_page action that are both present each trigger getPageBySlug, the deep link
     * first.
     */
    private fun resolveDeeplinkSlug() {
        (activity?.intent?.extras?.get("DEEPLINK_SLUG") as String?)?.let {
            initHomeViewModel.getPageBySlug(it)
            activity?.intent?.removeExtra("DEEPLINK_SLUG")
        }
    }

    private fun requestLastOrderNotRated() {
        // The preferences file and the key are both named ORDER_ID_RATED; OrderRateDialog_Listener
        // writes the value. With nothing stored, an empty string is sent. The answer arrives in
        // lastOrderNotRatedObserver.
        val sharedPref = requireActivity().getSharedPreferences(
            "ORDER_ID_RATED",
            Context.MODE_PRIVATE
        )
        val orderId = sharedPref.getString("ORDER_ID_RATED", "")
        initHomeViewModel.verifyLastOrderNotRated(orderId.orEmpty())
    }

    private fun setupButtonSearch() {
        // The logo and the back arrow both reload the home page. The search label logs SEARCH and
        // navigates into the search graph with the extras of the intent from Actions.openSearch.
        requireView().findViewById<ImageView>(R.id.imageLogo).setOnClickListener {
            initHomeViewModel.getHome()
        }
        requireView().findViewById<ImageView>(R.id.arrowBack).setOnClickListener {
            initHomeViewModel.getHome()
        }
        requireView().findViewById<Label>(R.id.editTerms).setOnClickListener {
            initHomeViewModel.sendFirebaseEvent(
                AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.SEARCH.key
            )
            context?.run {
                val intent = Actions.openSearch(this, successGoBack = true)
                findNavController().safeNavigation(R.id.action_initHomeFragment_to_search_nav_graph, intent.extras)
            }
        }
    }

    private fun setupFragmentListener() {
        // Closing the product dialog reloads the cart, since its quantity may have changed.
        setFragmentResultListener("ProductDetailDialog_Listener") { _, _ ->
            initHomeViewModel.getShoppingCart()
        }
        setFragmentResultListener("AddressChoiceDialog_Listener") { _, bundle ->
            val address = bundle.getSerializable("ADDRESS") as Address
            adapter.landingPageData = emptyList()
            adapter.stores = emptyList()
            requireView().findViewById<RecyclerView>(R.id.listHomeItems).clearOnScrollListeners()
            initHomeViewModel.setDeliveryAddress(address)
        }
        setFragmentResultListener("RedInfoDialog_Listener") { _, bundle ->
            if (!bundle.containsKey("ARGS")) return@setFragmentResultListener
            selectedFilters.forEach { it.isSelected = false }
            selectedFilters.clear()
            initHomeViewModel.getStores(selectedFilters.getFiltersMap())
        }
        setFragmentResultListener("openSearch") { requestKey, bundle ->
            val intent = Actions.openSearch(requireContext(),successGoBack = true)
            findNavController().safeNavigation(R.id.action_initHomeFragment_to_search_nav_graph, intent.extras)
        }
        setFragmentResultListener("FilterBottomSheet_Listener") { _, bundle ->
            if (bundle.getBoolean("CLEAR_FILTERS")) {
                val dialog = RedInfoDialog.newInstance(
                    getString(R.string.clear_filters_title),
                    getString(R.string.clear_filters_subtitle),
                    getString(R.string.info_dialog_cancel_bt),
                    getString(R.string.clear_bt)
                )
                activity?.supportFragmentManager?.beginTransaction()?.apply {
                    add(dialog, dialog.tag)
                    commit()
                }
            } else {
                pharmaciesFilters = bundle.get("STAGED_FILTERS") as MutableList<BaseFilter>
                addSelectedFilters()
                initHomeViewModel.getStores(selectedFilters.getFiltersMap())
            }
        }
        setFragmentResultListener("OrderRateDialog_Listener") { _, bundle ->
            val orderId = bundle.getString("ORDER_ID")
            // A missing RATE gives -1, meaning the dialog was closed without a rating.
            val rate = bundle.getInt("RATE", -1)
            val sharedPrefShowRated = requireActivity().getSharedPreferences(
                "SHOWED_RATE_DIALOG",
                Context.MODE_PRIVATE
            )
            var showedDialogQuantity = sharedPrefShowRated.getInt(SHOWED_DIALOG_QUANTITY, 0)
            // Any result that carries an order ID stores that ID, so the next unrated check passes
            // it to the view model. A real rating is sent. A skipped rating only increments the
            // dismissal counter.
            orderId?.let {
                val sharedPref = requireActivity().getSharedPreferences(
                    "ORDER_ID_RATED",
                    Context.MODE_PRIVATE
                )
                with(sharedPref.edit()) {
                    putString("ORDER_ID_RATED", it)
                    apply()
                }
                if (rate >= 0) {
                    initHomeViewModel.sendOrderRate(it, rate)
                } else {
                    showedDialogQuantity++
                    with(sharedPrefShowRated.edit()) {
                        putInt(SHOWED_DIALOG_QUANTITY, showedDialogQuantity)
                        apply()
                    }
                }
            }
            // For rating 90 with a counter of 1, the Play Store dialog opens. For rating 50, or
            // once the counter passes 2, success feedback is shown. A skip (-1) also takes this
            // branch, but its feedback stays hidden because -1 is below 20.
            if (rate >= 80 && showedDialogQuantity <= 2) {
                activity?.supportFragmentManager?.let { fragmentManager ->
                    PlayStoreDialog().show(fragmentManager, "PLAY_DIALOG")
                }
            } else {
                setupReviewSuccessFeedback(rate.orZero())
            }
        }
        setFragmentResultListener("PlayStoreReview_Listener") { _, _ ->
            setupReviewSuccessFeedback(100)
        }
    }

    private fun setupReviewSuccessFeedback(rating: Int) {
        val feedbackReviewSuccess = requireView().findViewById<Feedback>(R.id.feedbackReviewSuccess)
        // Feedback appears only for ratings of 20 and above and is hidden again after 4 seconds.
        // If the view is gone by then, requireView throws, and the exception is caught.
        feedbackReviewSuccess.visibility = if (rating >= 20) View.VISIBLE else View.GONE
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                requireView().findViewById<Feedback>(R.id.feedbackReviewSuccess).visibility = View.GONE
            } catch (ignore: Exception) {
            }
        }, 4000)
    }

    private fun setupListHomeItems() {
        requireView().findViewById<RecyclerView>(R.id.listHomeItems).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.listHomeItems).adapter = adapter
        // A refresh clears the list first. On a slug page it reloads that slug and falls back to
        // the home page only when getPageBySlug returns null. With slugTerm null it always reloads
        // home.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshHome).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshHome).isRefreshing = true
            adapter.landingPageData = emptyList()
            adapter.stores = emptyList()
            val refreshed = slugTerm?.let {
                initHomeViewModel.getPageBySlug(it) != null
            } ?: false
            if (!refreshed) {
                initHomeViewModel.getHome()
            }
            requireView().findViewById<RecyclerView>(R.id.listHomeItems).clearOnScrollListeners()
        }
    }

    /**
     * In onCreate the fragment is attached, so activity is available here.
     */
    private fun setupViewModel() {
        activity?.let {
            // The view model is scoped to the activity, so its state is shared with other
            // fragments of that activity. Observers use the view's lifecycle owner.
            initHomeViewModel = ViewModelProviders.of(it).get(InitHomeViewModel::class.java)
        }
    }

    private fun setupObservers() {
        // Every state observer is bound to viewLifecycleOwner, so it stops at onDestroyView and is
        // added again on the next onViewCreated.
        initHomeViewModel.state.loading.observe(viewLifecycleOwner, loadingObserver(R.id.loading_view))
        initHomeViewModel.state.exception.observe(viewLifecycleOwner, errorObserver())
        initHomeViewModel.state.deliveryAddress.observe(viewLifecycleOwner, deliveryAddressObserver())
        initHomeViewModel.state.landingPageData.observe(viewLifecycleOwner, landingPageDataObserver())
        initHomeViewModel.state.slugPage.observe(viewLifecycleOwner, slugPageObserver())
        initHomeViewModel.state.shoppingCart.observe(viewLifecycleOwner, shoppingCartObserver())
        initHomeViewModel.state.lastOrderNotRated.observe(viewLifecycleOwner, lastOrderNotRatedObserver())
        initHomeViewModel.state.stores.observe(viewLifecycleOwner, storesObserver())
        initHomeViewModel.state.paymentMethodException.observe(viewLifecycleOwner, paymentMethodExceptionObserver())
        initHomeViewModel.state.userLogged.observe(viewLifecycleOwner, feedbackLogin())
    }

    private fun onFavorites(): Observer<Event<Boolean>> = Observer { event ->
        event.contentIfNotHandled?.let {
            requestLastOrderNotRated()
        }
    }

    private fun paymentMethodExceptionObserver(): Observer<Event<Exception>> = Observer { event ->
        if (event.contentIfNotHandled != null) {
            val paymentErrorDialog = PaymentMethodErrorDialog(pharmacyNameAdded, "storeIncompatible") {
                initHomeViewModel.getShoppingCart()
            }
            activity?.supportFragmentManager?.beginTransaction()?.let {
                it.add(paymentErrorDialog, paymentErrorDialog.tag)
                it.commit()
            }
        }
    }

    private fun shoppingCartObserver(): Observer<ShoppingCart?> = Observer { shoppingCart ->
        adapter.shoppingCart = shoppingCart
    }

    private fun landingPageDataObserver(): Observer<List<LandingPageComponent>?> = Observer {
        // A home load always clears slugTerm. A non-empty page shows the store area and requests
        // stores with the current filters. An empty page shows the no-pharmacies layout. The
        // header is reset to logo mode and refreshing stops. Finally the deep link and smart
        // action are resolved, which can immediately load a slug page over home.
        slugTerm = null
        setupPharmaciesVisibility(it?.isNotEmpty().orFalse())
        if (!it.isNullOrEmpty()) {
            initHomeViewModel.getStores(selectedFilters.getFiltersMap())
            adapter.landingPageData = it
        } else {
            adapter.landingPageData = emptyList()
        }
        requireView().findViewById<ImageView>(R.id.imageLogo).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.arrowBack).visibility = View.INVISIBLE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshHome).isRefreshing = false
        resolveDeeplinkSlug()
        resolvePage()
    }

    private fun slugPageObserver(): Observer<PageApi?> = Observer {
        // slugTerm is set before the type check, so refresh and back treat even pharmacy, product
        // and redirect pages as the current slug.
        it ?: return@Observer
        slugTerm = it.page.slug
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshHome).isRefreshing = false
        when (it.page.type) {
            "pharmacy" -> {
                // A pharmacy page opens the store by broadcast. A product page opens the product
                // dialog without a store ID.
                it.pharmacy?.let { storeApi ->
                    activity?.sendBroadcast(Actions.openNewPharmacy(requireContext(), storeApi))
                }
            }
            "product" -> {
                openProduct(it.page.slug, null)
            }
            "redirect" -> {
                // A redirect of type open_page loads another slug, which comes back into this
                // observer. Any other redirect action becomes an intent, started only when
                // resolveAction returns one.
                if (it.page.action?.type == "open_page") {
                    it.page.action?.identifier?.let { identifier ->
                        initHomeViewModel.getPageBySlug(identifier)
                    }
                } else {
                    it.page.action?.let { action ->
                        val intent = Actions.resolveAction(requireContext(), action, listName = it.page.title)
                        intent?.let {
                            startActivity(intent)
                        }
                    }
                }
            }
            else -> {
                // Any other page type replaces the list content. Only the slug cupom-de-desconto
                // hides the logo and shows the back arrow; on all other pages the arrow is GONE
                // rather than INVISIBLE as on home.
                it.components?.let { components ->
                    adapter.landingPageData = components
                    requireView().findViewById<ImageView>(R.id.imageLogo).visibility = if (it.page.slug == "cupom-de-desconto") View.INVISIBLE else View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.arrowBack).visibility = if (it.page.slug == "cupom-de-desconto") View.VISIBLE else View.GONE
                    initHomeViewModel.sendEventLandinPageLinx()
                }
            }
        }
    }

    private fun openProduct(slug: String, pharmacyId: Long?) {
        // The dialog is added to the activity's fragment manager, so its result listeners must be
        // registered there; pharmacyId is null when the dialog is opened from a slug page.
        activity?.supportFragmentManager?.let { fragmentManager ->
            fragmentManager.beginTransaction().apply {
                val product = ProductDetailDialog.newInstance(slug, pharmacyId)
                add(product, product.tag)
                commit()
            }
        }
    }

    private fun storesObserver(): Observer<List<Store>?> = Observer { storesApi ->
        adapter.isUserLogged = initHomeViewModel.state.userLogged.value != null
        adapter.storeInitialized = true
        adapter.stores = storesApi.orEmpty()
    }

    private fun deliveryAddressObserver(): Observer<Address?> = Observer { address ->
        address?.let {
            setupButtonOpenAddress(it.id)
            requireView().findViewById<Label>(R.id.labelAddress).text = context?.getString(
                R.string.label_address_and_number,
                it.street,
                it.number
            )
        }
    }

    private fun lastOrderNotRatedObserver(): Observer<Event<Order>> = Observer { event ->
        event.contentIfNotHandled?.let { order ->
            activity?.supportFragmentManager?.let { fragmentManager ->
                fragmentManager.beginTransaction().apply {
                    val dialog = OrderRateDialog.newInstance(order)
                    add(dialog, dialog.tag)
                    commit()
                }
            }
        }
    }

    private fun setupButtonOpenAddress(id: String) {
        requireView().findViewById<ConstraintLayout>(R.id.layoutAddress).setOnClickListener {
            openAddressChoiceDialog(id)
        }
    }

    private fun setupPharmaciesVisibility(pharmaciesVisibility: Boolean) {
        // The MotionLayout transition is enabled only while stores are shown. The list, search
        // label and no-pharmacies layout switch together, and the tooltip check is scheduled
        // again.
        requireView().findViewById<MotionLayout>(R.id.layoutHome).enableTransition(
            R.id.transitionHome,
            pharmaciesVisibility
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshHome).visibility =
            if (pharmaciesVisibility) View.VISIBLE else View.GONE
        requireView().findViewById<Label>(R.id.editTerms).visibility =
            if (pharmaciesVisibility) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.layoutNoPharmacies).visibility =
            if (pharmaciesVisibility) View.GONE else View.VISIBLE
        setupTooltipHome()
    }

    override fun onActionClicked(action: SmartAction, type: LandingPageType?, itemName: String?) {
        // Only the four matched component types send an event; any other type, or null, gives null
        // to null and logs nothing. A missing item name is sent as an empty string.
        val enterHomeEvent = when (type) {
            LandingPageType.BANNER_CAROUSEL ->
                AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.CAROUSEL_BANNER.key to listOf("display_name" to (itemName ?: ""))
            LandingPageType.BANNER_SLIDER ->
                AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.SLIDER_BANNER.key to listOf("display_name" to (itemName ?: ""))
            LandingPageType.CATEGORIES ->
                AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.CLICK_CATEGORY.key to listOf("category" to (itemName ?: ""))
            LandingPageType.PRODUCTS ->
                AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.CAROUSEL_DISPLAY_MORE.key to listOf("display_name" to (itemName ?: ""))
            else -> null to null
        }
        enterHomeEvent.first?.let {
            initHomeViewModel.sendFirebaseEvent(it, enterHomeEvent.second.orEmpty())
        }
        // open_page loads the slug inside this fragment. Any other action is resolved to an intent
        // and skipped while detached or when resolveAction returns none.
        if (action.type == "open_page") {
            action.identifier?.let { identifier ->
                initHomeViewModel.getPageBySlug(identifier)
            }
        } else {
            context?.let { contextReference ->
                val intent = Actions.resolveAction(contextReference, action, listName = itemName)
                intent?.let {
                    startActivity(intent)
                }
            }
        }
    }

    override fun onPharmacyClicked(store: Store) {
        initHomeViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.ENTRY_STORE.key
        )
        // Logs ENTRY_STORE, then opens the store with the same broadcast the pharmacy page type
        // uses.
        activity?.sendBroadcast(Actions.openNewPharmacy(requireContext(), store))
    }

    override fun onProductClicked(product: SearchOffer, displayName: String?) {
        // A null brand or EAN is sent as an empty string. The product dialog gets the product's
        // page slug and the store's ID.
        val productField = listOf(
            "product_name" to product.product.name,
            "product_id" to product.product.id.toString(),
            "product_price" to product.offer.price.toString(),
            "product_brand" to (product.product.brand?.name ?: ""),
            "product_ean" to (product.product.ean ?: ""),
            "store_id" to product.pharmacy.id.toString(),
            "display_name" to (displayName ?: "")
        )
        initHomeViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.OPEN_PRODUCT.key,
            productField
        )
        openProduct(product.product.page, product.pharmacy.id)
    }

    override fun initStores(params: String?) {
        // Called by the adapter. It applies the filters from the query string, then loads stores
        // with the whole selected set.
        selectFilterByParam(params)
        initHomeViewModel.getStores(selectedFilters.getFiltersMap())
    }

    override fun onChangeItemQuantity(shoppingCartItem: ShoppingCartItem, pharmacyId: Long, quantity: Int) {
        // Only a quantity of zero logs a removal. The update callback broadcasts the cart change.
        if (quantity == 0) {
            val productField = listOf(
                "product_name" to shoppingCartItem.name,
                "product_id" to shoppingCartItem.productId.toString(),
                "product_price" to shoppingCartItem.price.toString(),
                "product_brand" to shoppingCartItem.brand,
                "product_ean" to shoppingCartItem.ean
            )
            initHomeViewModel.sendFirebaseEvent(
                AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.REMOVE_FROM_CART.key,
                productField
            )
        }
        initHomeViewModel.updateOfferQuantity(shoppingCartItem, pharmacyId, quantity, requireContext()) {
            notifyCartChanged()
        }
    }

    override fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String?) {
        // Remembers the store name for a later payment-method error. The offer is added with
        // quantity 1; its callback broadcasts the cart change, then checks for the virtual stock
        // dialog.
        pharmacyNameAdded = product.pharmacy.name
        val productField = listOf(
            "product_name" to product.product.name,
            "product_id" to product.product.id.toString(),
            "product_price" to product.offer.price.toString(),
            "product_brand" to (product.product.brand?.name ?: ""),
            "store_id" to pharmacyId.toString(),
            "display_name" to (displayName ?: ""),
            "product_ean" to (product.product.ean ?: "")
        )
        initHomeViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.ADD_TO_CART.key,
            productField
        )
        initHomeViewModel.addOffer(requireContext(), 1, product.product.id, product.offer.id, pharmacyId) {
            notifyCartChanged()
            virtualStock(pharmacyId)
        }
    }

    override fun onFavoriteChanged(favorite: Boolean, storeId: Long) {
        initHomeViewModel.changeStoreFavorite(favorite, storeId)
    }

    override fun onOrderPharmaciesClicked() {
        // The sheet starts from the current pharmaciesFilters, and its result comes back on
        // FilterBottomSheet_Listener.
        val dialog = FilterBottomSheet.newInstance(
            pharmaciesFilters,
            getString(R.string.label_filters),
            false
        )
        activity?.supportFragmentManager?.beginTransaction()?.let {
            it.add(dialog, dialog.tag)
            it.commit()
        }
    }

    private fun selectFilterByParam(param: String?) {
        // Each key/value pair from the query is matched to a FilterType and a FilterValue; either
        // is null when nothing matches. For each pair a copy of pharmaciesFilters is made, the
        // first matching item in each filter is marked selected and added to selectedFilters, and
        // the copy becomes pharmaciesFilters.
        param.getQueryFromString().forEach {
            val type = FilterType.values().firstOrNull { type -> type.type == it.key }
            val value = FilterValue.values().firstOrNull { value -> value.value == it.value }
            val list = pharmaciesFilters.copy()
            list.forEach { filter ->
                filter.items.firstOrNull { item ->
                    val firstResult = if (item.itemType == BaseFilterType.CHIP) {
                        (item as ChipFilterItem).type == type && item.value == value
                    } else {
                        (item as OrderByFilterItem).type == type && item.value == value
                    }
                    firstResult
                }?.let {
                    it.isSelected = true
                    selectedFilters.add(it)
                }
            }
            pharmaciesFilters = list
        }
    }

    private fun addSelectedFilters() {
        // Rebuilds the list purely from isSelected flags, so it mirrors the staged sheet state.
        selectedFilters.clear()
        pharmaciesFilters.forEach { baseFilter ->
            baseFilter.items.forEach { filterItem ->
                if (filterItem.isSelected) selectedFilters.add(filterItem)
            }
        }
    }

    private fun notifyCartChanged() {
        // Skipped while the fragment has no context.
        context?.let {
            activity?.sendBroadcast(Actions.cartQuantityChanged(it))
        }
    }

    private fun openAddressChoiceDialog(deliveryAddressId: String?) {
        // A null ID does nothing: no event is logged and no dialog opens.
        deliveryAddressId?.let {
            initHomeViewModel.sendFirebaseEmptyEvent(
                AnalyticsRepositoryImpl.FirebaseAddressInternalEvents.OPEN_FROM_HEADER.key
            )
            val dialog = AddressChoiceDialog.newInstance(it)
            activity?.supportFragmentManager?.beginTransaction()?.apply {
                add(dialog, dialog.tag)
                commit()
            }
        }
    }

    private fun startInAppMessaging() {
        // Fired on every onCreate of this fragment.
        FirebaseInAppMessaging.getInstance().triggerEvent("im_home_ready")
    }

    private fun virtualStock(sellerId: Long) {
        context?.let {
            // Reads the cart currently held in view-model state; with no cart, the group list is
            // empty.
            val shoppingCartGroup = initHomeViewModel.state.shoppingCart.value?.carts.orEmpty()
            shoppingCartGroup.showVirtualStockDialogIfNeeded(it, sellerId)
        }
    }

    private fun setupTooltipHome() {
        // The 100 ms delay gives the list a layout pass before visible rows are checked. The check
        // runs once and then on every touch-up. The listener returns false, so scrolling still
        // works. If the view is gone by then, requireView throws, and the exception is caught.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                val linearLayoutManager =
                    requireView().findViewById<RecyclerView>(R.id.listHomeItems).layoutManager as LinearLayoutManager
                verifyPositionViewHome(linearLayoutManager)
                requireView().findViewById<RecyclerView>(R.id.listHomeItems).setOnTouchListener { _, motionEvent ->
                    if (motionEvent?.action == MotionEvent.ACTION_UP) {
                        verifyPositionViewHome(linearLayoutManager)
                    }
                    false
                }
            } catch (ignore: Exception) {
            }
        }, 100)
    }

    private fun verifyPositionViewHome(linearLayoutManager: LinearLayoutManager) {
        // With no completely visible row, both positions are -1 (NO_POSITION). The loop then runs
        // once for -1, findViewByPosition returns null, and nothing happens.
        val first = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val last = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        var position = first
        while (position <= last) {
            val view = linearLayoutManager.findViewByPosition(position)
            // A missing section gives -1, which never equals VISIBLE. A row qualifies only when
            // its products section is visible and it contains a see-more label.
            val visibility = view?.findViewById<View>(com.ixvavio.farmaciasapp.order.R.id.sectionProducts)?.visibility ?: -1
            val callToAction = view?.findViewById<View>(com.ixvavio.farmaciasapp.core.R.id.labelSeeMore)
            if (visibility == View.VISIBLE && callToAction != null) {
                showTooltipHomeStar(callToAction)
            }
            // Covers first through last inclusive. Every qualifying row is passed to
            // showTooltipHomeStar, which decides through ifTooltipNeeded.
            if (position == last) break
            position++
        }
    }

    private fun feedbackLogin(): Observer<User?> = Observer {
        // Visibility comes from the current userLogged value, not from the observed argument. The
        // banner is hidden when a user is logged in. A tap logs CTA_LOGIN_HOME and opens sign-in.
        requireView().findViewById<Feedback>(R.id.feedbackLogin).visibility =
            if (initHomeViewModel.state.userLogged.value != null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        requireView().findViewById<Feedback>(R.id.feedbackLogin).feedbackDescription =
            getString(R.string.call_to_action_login)
        requireView().findViewById<Feedback>(R.id.feedbackLogin).setOnClickListener {
            initHomeViewModel.sendFirebaseEmptyEvent(
                AnalyticsRepositoryImpl.FirebaseHomeInternalEvents.CTA_LOGIN_HOME.key
            )
            startActivity(Actions.openSignIn(requireContext(), fromAction = true))
        }
    }

    private fun showTooltipHomeStar(view: View) {
        // Gated by the key tooltipHomeOrderStores. After 900 ms the balloon appears above the
        // see-more view, and it is skipped if the fragment has lost its context.
        ifTooltipNeeded("tooltipHomeOrderStores") {
            Handler(Looper.getMainLooper()).postDelayed({
                context?.let { context ->
                    val text = context.getString(R.string.label_tooltip_home_order)
                    getTooltipsBalloon(
                        context,
                        text,
                        safeLifeCycleOwner
                    ).showAlignTop(view)
                }
            }, 900)
        }
    }
}
