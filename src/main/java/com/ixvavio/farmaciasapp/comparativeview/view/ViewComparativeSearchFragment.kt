/*
 * Shows a comparison screen where pharmacy offers are listed either grouped by store or by
 * product, lets the user put offers in a cart, and moves on to shipping. Data comes from
 * ListComparativeViewModel LiveData. Search results refill one of two adapters that share
 * rvListStore, and cart updates redraw the shown list, enable the shipping button and recompute
 * the total. Filters from navigation arguments, tag chips and a bottom sheet collect in
 * selectedFilters, which is turned into a map for searchInStore or searchInProduct. Dialog answers
 * come back through fragment result listeners, which apply or discard offers queued in itemCart.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.comparativeview.view.adapter.SearchComparativeViewAdapter
import com.ixvavio.farmaciasapp.comparativeview.viewModel.ListComparativeViewModel
import com.ixvavio.farmaciasapp.core.adapter.TagFiltersAdapter
import com.ixvavio.farmaciasapp.core.dialog.FilterBottomSheet
import com.ixvavio.farmaciasapp.core.dialog.PaymentMethodErrorDialog
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.event.Event
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.getPixelFromDp
import com.ixvavio.farmaciasapp.core.ui.ifTooltipNeededWithContext
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.toCurrency
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.ChipFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterType
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterValue
import com.ixvavio.farmaciasapp.core.uiModel.filters.OrderByFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.allStoreBaseFilters
import com.ixvavio.farmaciasapp.core.uiModel.filters.ordersByProductsCV
import com.ixvavio.farmaciasapp.core.uiModel.filters.ordersByStores
import com.ixvavio.farmaciasapp.core.utils.getBaseFilterItem
import com.ixvavio.farmaciasapp.core.utils.getFiltersMap
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.core.utils.replaceFiltersSelected
import com.ixvavio.farmaciasapp.core.utils.setFiltersSelected
import com.ixvavio.farmaciasapp.io.model.ProductShopping
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewProduct
import com.ixvavio.farmaciasapp.io.model.SearchComparativeViewStore
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl.FirebaseComparativeViewInternalEvents
import com.skydoves.balloon.Balloon
import kotlinx.android.synthetic.main.fragment_view_comparative.*

class ViewComparativeSearchFragment :
    Fragment(),
    SearchComparativeViewAdapter.AdapterListener,
    TagFiltersAdapter.AdapterListener {

    internal val viewModel: ListComparativeViewModel by viewModels()
    // Receives chip clicks through this fragment's TagFiltersAdapter.AdapterListener callbacks,
    // such as onOrdersClicked and onFilterClicked.
    private val tagsAdapter: TagFiltersAdapter = TagFiltersAdapter(this)
    // Two instances of the same adapter class share rvListStore, and only one is attached at a
    // time. The store list uses this one.
    private val searchStoreAdapter: SearchComparativeViewAdapter = SearchComparativeViewAdapter(this)
    // Attached while the product list is shown; its data is cleared whenever store results arrive.
    private val searchItemAdapter: SearchComparativeViewAdapter = SearchComparativeViewAdapter(this)
    // Comes from the navigation arguments and is then set by the tab buttons. If either this or
    // isStoreList is true, searches go to searchInStore.
    private var isStoreSearch: Boolean = false
    // Set by the search observers to match the list actually on screen.
    private var isStoreList: Boolean = true
    // Raw "key=value&key=value" string from the arguments. resolveFilters parses it once into
    // selectedFilters.
    private var selectedFilter: String? = null
    // Last tab passed to animate, so a repeated call for the same tab does nothing.
    private var animateView: View? = null
    // Current filter selection, shared by the tag chips, the bottom sheet and every search call.
    private val selectedFilters = mutableListOf<BaseFilterItem>()
    internal var compareItemsTooltip: Balloon? = null
    // Offers held back while the change-store dialog is open. They are replayed or dropped when
    // the dialog answers.
    private val itemCart = mutableListOf<ItemComparative>()
    // Store name shown by the payment method error dialog.
    private var pharmacyNameAdded = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered before any view exists. LiveData only delivers once the
        // fragment is started, which comes after onViewCreated has inflated the views the
        // callbacks touch.
        setupViewModel()
        // Runs before onViewCreated so that the first search already uses the product ids and
        // filters from the arguments.
        setupInitData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_view_comparative, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback switches between the results container and the empty-state container once
        // the store list is known.
        viewModel.getStores {
            setStateView()
        }
        // Both adapter setups run, and the item adapter is attached last. It stays attached with
        // zero margins until a search observer attaches the adapter that fits the results.
        setupStoreAdapter()
        setupItemAdapter()
        setupTagFiltersList()
        setupFragmentListener()
        searchItemOrPharmacy()
        // Stays disabled until a shoppingCart emission contains at least one product.
        buttonGoToShipping.isEnabled = false
        setupButtons()
        showTooltipItems()
        // Called once per view creation, after the initial search has been started.
        viewModel.sendEventOtherLinx()
    }

    private fun setupViewModel() {
        viewModel.state.loading.observe(this, loadingObserver(R.id.loadingView))
        viewModel.state.exception.observe(this, errorObserver(this))
        viewModel.state.searchByStore.observe(this, searchStoreObserver())
        viewModel.state.searchByItem.observe(this, searchItemObserver())
        // Two observers watch the same cart LiveData. One rebuilds the product rows and the other
        // the store rows, and both update the shipping button and the total.
        viewModel.state.shoppingCart.observe(this, shoppingCartProductObserver())
        viewModel.state.shoppingCart.observe(this, shoppingCartStoreObserver())
        viewModel.state.paymentMethodException.observe(this, paymentMethodExceptionObserver())
    }

    private fun setStateView() {
        val hasProducts = viewModel.state.stores.value?.isNotEmpty().orFalse()
        // If the store list is null or empty, the results container is hidden and the empty-state
        // container is shown instead.
        containerSearchCV.visibility = if (hasProducts) View.VISIBLE else View.GONE
        containerEmptySearchVC.visibility = if (hasProducts) View.GONE else View.VISIBLE
    }

    private fun setupInitData() {
        arguments?.let { args ->
            val products = ViewComparativeSearchFragmentArgs.fromBundle(args).products
            val searchFilter = ViewComparativeSearchFragmentArgs.fromBundle(args).selectedFilter
            // Keeps only the segments that contain "order", "rate" or "shipping". For example,
            // "order=rate&brand=x&shipping=free" becomes "order=rate&shipping=free".
            var filterSheetSelected: String? = searchFilter?.split("&")?.filter {
                val filter = it
                filter.contains("order") || filter.contains("rate") || filter.contains("shipping")
            }?.joinToString("&")
            // If there is no filter argument, or no segment survives, the default becomes
            // "order=rate".
            selectedFilter = if (filterSheetSelected.isNullOrEmpty()) "order=rate" else filterSheetSelected

            isStoreSearch = ViewComparativeSearchFragmentArgs.fromBundle(args).isPharmacySearch
            // "12, 34" becomes [12, 34]. Any segment that is not a number makes toLong throw.
            viewModel.products = products?.split(",")?.map { it.trim().toLong() }
        }
        // Runs even without arguments. In that case selectedFilter is null and no filter is added.
        resolveFilters()
    }

    private fun setupStoreAdapter() {
        rvListStore.layoutManager = LinearLayoutManager(context)
        rvListStore.adapter = searchStoreAdapter
        // The layout params are changed in place to give store cards 16dp side margins;
        // setupItemAdapter sets them back to zero.
        val param = rvListStore.layoutParams as ConstraintLayout.LayoutParams
        param.setMargins(16.getPixelFromDp(requireContext()), 0, 16.getPixelFromDp(requireContext()), 0)
    }

    private fun setupItemAdapter() {
        rvListStore.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvListStore.adapter = searchItemAdapter
        val param = rvListStore.layoutParams as ConstraintLayout.LayoutParams
        param.setMargins(0, 0, 0, 0)
    }

    private fun searchStoreObserver(): Observer<in List<SearchComparativeViewStore>> {
        return Observer {
            // The tab indicator, tab colours and attached adapter all follow the type of result
            // that arrived, not which tab was clicked.
            animate(shopOption)
            setupButtonShop()
            setupStoreAdapter()
            // Clearing the other adapter leaves only one set of rows in memory.
            searchItemAdapter.itemProducts = (mutableListOf())
            // Every store row is paired with the whole current cart, which may be null.
            searchStoreAdapter.storeProducts = (it.map { store ->
                Pair(store, viewModel.state.shoppingCart.value)
            }.toMutableList())
            // Later filter and tag searches go to the store search from here on.
            isStoreList = true
            labelItemsEncountered.text = getString(R.string.label_stores_added, it.size.toString())
            setupTagFiltersList()
        }
    }

    private fun searchItemObserver(): Observer<in List<SearchComparativeViewProduct>> {
        return Observer {
            animate(itemOption)
            setupButtonItems()
            setupItemAdapter()
            searchStoreAdapter.storeProducts = (mutableListOf())
            // Each product row is paired with the first cart entry that has the same product id,
            // or with null if there is none.
            searchItemAdapter.itemProducts = (it.map { searchProduct ->
                Pair(searchProduct, viewModel.state.shoppingCart.value?.firstOrNull { product ->
                    product.productId == searchProduct.product?.id
                })
            }.toMutableList())
            isStoreList = false
            labelItemsEncountered.text = getString(R.string.label_items_added, it.size.toString())
            setupTagFiltersList()
        }
    }

    private fun shoppingCartStoreObserver(): Observer<in List<ProductShopping>> {
        return Observer {
            // Rebuilds the store rows only when store results exist, pairing each one with the new
            // cart.
            viewModel.state.searchByStore.value?.let { store ->
                searchStoreAdapter.storeProducts = (store.map { searchStore ->
                    Pair(searchStore, it)
                }.toMutableList())
            }
            // isNullOrEmpty also covers a null list, so the button is enabled only when the cart
            // holds at least one product.
            buttonGoToShipping.isEnabled = it.isNullOrEmpty().not()
            setupTotalizator(it)
        }
    }

    private fun shoppingCartProductObserver(): Observer<in List<ProductShopping>> {
        return Observer {
            // Repeats the matching done in searchItemObserver, so each product row shows its
            // current cart entry.
            viewModel.state.searchByItem.value?.let { itemProduct ->
                searchItemAdapter.itemProducts = (itemProduct.map { searchProduct ->
                    Pair(searchProduct, viewModel.state.shoppingCart.value?.firstOrNull { product ->
                        product.productId == searchProduct.product?.id
                    })
                }.toMutableList())
            }
            buttonGoToShipping.isEnabled = it.isNullOrEmpty().not()
            setupTotalizator(it)
        }
    }

    private fun exitScreen() {
        // The dialog carries "EXIT_SCREEN" as its argument, and the answer comes back through the
        // RedInfoDialog_Listener handler.
        activity?.supportFragmentManager?.let { fm ->
            RedInfoDialog.newInstance(
                getString(R.string.label_leave_dialog),
                getString(R.string.label_exit_dialog_cv_text),
                getString(R.string.back_button_text),
                getString(R.string.label_leave),
                args = "EXIT_SCREEN"
            ).apply {
                fm.beginTransaction().add(this, tag).commit()
            }
        }
    }

    private fun setupFragmentListener() {
        // One listener serves every RedInfoDialog. The ARGS and ARGS_CANCEL strings tell the exit,
        // clear-filters and change-store answers apart.
        setFragmentResultListener("RedInfoDialog_Listener") { _, bundle ->
            val signal = bundle.getString("ARGS")
            val signalCancel = bundle.getString("ARGS_CANCEL")
            if (signal == "EXIT_SCREEN") findNavController().popBackStack()
            if (signal == "CLEAR_FILTERS") {
                // Confirmed clearing drops every filter and reruns the active search with an empty
                // map.
                selectedFilters.clear()
                if (isStoreSearch || isStoreList) {
                    viewModel.searchInStore(selectedFilters.getFiltersMap())
                } else {
                    viewModel.searchInProduct(selectedFilters.getFiltersMap())
                }
            }
            if (signal == "CHANGE_STORE") {
                // Confirmation replays every queued offer, each with its own virtual stock flag,
                // and then empties the queue.
                itemCart.forEach { item ->
                    viewModel.addOffer(item.productId, item.offerId, item.pharmacyId, item.virtualStock)
                }
                itemCart.clear()
            }
            if (signalCancel == "CANCEL") {
                // Cancelling drops the queued offers and rebinds all rows of the attached adapter.
                itemCart.clear()
                rvListStore.adapter?.notifyDataSetChanged()
            }
        }

        setFragmentResultListener("FilterBottomSheet_Listener") { _, bundle ->
            if (bundle.getBoolean("CLEAR_FILTERS")) {
                activity?.supportFragmentManager?.let { fm ->
                    RedInfoDialog.newInstance(getString(R.string.clear_filters_title), getString(R.string.clear_filters_subtitle), getString(R.string.info_dialog_cancel_bt), getString(R.string.clear_bt), args = "CLEAR_FILTERS").apply {
                        fm.beginTransaction().add(this, tag).commit()
                    }
                }
            } else {
                // Staged filters from the sheet replace the current selection before the active
                // search runs again.
                selectedFilters.replaceFiltersSelected(bundle.get("STAGED_FILTERS") as MutableList<BaseFilter>)
                if (isStoreSearch || isStoreList) {
                    viewModel.searchInStore(selectedFilters.getFiltersMap())
                } else {
                    viewModel.searchInProduct(selectedFilters.getFiltersMap())
                }
                // Logs the resulting filter map as its toString text under the "filter" key.
                viewModel.sendFirebaseEvent(
                    FirebaseComparativeViewInternalEvents.FILTERS.key,
                    "filter" to selectedFilters.getFiltersMap().toString()
                )
            }
        }
    }

    private fun animate(view: View) {
        if (animateView == view) return
        animateView = view
        fixedBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray))
        // The tab that is not being selected decides whether the bar can slide.
        val otherView: View = if (view == itemOption) shopOption else itemOption
        // If the other tab is hidden, there is nothing to slide between, so the fixed bar just
        // turns green.
        if (otherView.isVisible) {
            // The bar's width is the distance it travels.
            val initialRight = movingBar.width
            val anim = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    super.applyTransformation(interpolatedTime, t)
                    // For itemOption the bar moves from 0 to its width; for shopOption it moves
                    // from its width back to 0. With a width of 200, halfway through the bar sits
                    // at 100 either way.
                    movingBar.translationX =
                        when (view) {
                            itemOption -> {
                                (initialRight * interpolatedTime).toInt().toFloat()
                            }
                            shopOption -> {
                                (initialRight - (initialRight * interpolatedTime).toInt()).toFloat()
                            }
                            else -> return
                        }
                }
            }
            anim.duration = 300
            // The animation runs on the tab only to drive applyTransformation. The tab itself is
            // not moved; only movingBar shifts.
            view.startAnimation(anim)
        } else {
            fixedBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green_2))
        }
    }

    private fun searchItemOrPharmacy() {
        // This routing rule is repeated in every place that searches: a store search or a store
        // list both go to searchInStore.
        if (isStoreSearch || isStoreList) {
            viewModel.searchInStore(selectedFilters.getFiltersMap())
        } else {
            viewModel.searchInProduct(selectedFilters.getFiltersMap())
        }
    }

    private fun setupButtons() {
        // Switching tabs drops all filters and sets both flags before searching, so the new search
        // goes to the product endpoint with no filters.
        itemOption.setOnClickListener {
            viewModel.sendFirebaseEvent(FirebaseComparativeViewInternalEvents.CLICK_PRODUCTS.key)
            // The tooltip points at this tab, so it is closed once the tab is used.
            compareItemsTooltip?.dismiss()
            selectedFilters.clear()
            setupButtonItems()
            animate(itemOption)
            isStoreSearch = false
            isStoreList = false
            setupItemAdapter()
            searchItemOrPharmacy()
        }
        shopOption.setOnClickListener {
            viewModel.sendFirebaseEvent(FirebaseComparativeViewInternalEvents.CLICK_STORES.key)
            selectedFilters.clear()
            setupButtonShop()
            animate(shopOption)
            isStoreSearch = true
            isStoreList = true
            setupStoreAdapter()
            searchItemOrPharmacy()
        }
        buttonGoToShipping.setOnClickListener {
            viewModel.sendFirebaseEvent(FirebaseComparativeViewInternalEvents.ADD_TO_CART.key)
            // After the view model adds the offers, a broadcast tells other screens that the cart
            // quantity changed.
            viewModel.addOfferCart { notifyCartChanged() }
        }
        backButton.setOnClickListener { exitScreen() }
    }

    private fun setupButtonItems() {
        itemOption.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_2))
        shopOption.setTextColor(ContextCompat.getColor(requireContext(), R.color.label_color))
    }

    private fun setupButtonShop() {
        itemOption.setTextColor(ContextCompat.getColor(requireContext(), R.color.label_color))
        shopOption.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_2))
    }

    private fun setupTagFiltersList() {
        tagFiltersList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        tagFiltersList.adapter = tagsAdapter
        // Store chips are shown whenever a store search or store list is active; otherwise the
        // product chip set is used.
        val tagFilterList = when {
            isStoreSearch || isStoreList -> ordersByStores.setFiltersSelected(selectedFilters)
            else -> ordersByProductsCV.setFiltersSelected(selectedFilters)
        }
        // The first chip is highlighted when any filter is active. first() requires the chip list
        // to be non-empty.
        tagFilterList.first().isSelected = selectedFilters.isNotEmpty()
        tagsAdapter.tagsList = tagFilterList.toMutableList()
    }

    private fun setupTotalizator(shoppingCart: List<ProductShopping>){
        // Only stores with cart items add to the total, including one DELIVERY shipping cost. For
        // example, 2 units at 10.0 plus 5.0 shipping gives 25.0.
        var totalPrice = 0.0
        viewModel.state.searchByStore.value?.forEach { searchComparative ->
            val shoppingProducts = shoppingCart.filter {
                // Cart entries are matched to a store by pharmacy id.
                it.pharmacyId == searchComparative.pharmacy?.id
            }
            if (shoppingProducts.isNotEmpty()){
                shoppingProducts.forEach { shoppingProduct ->
                    val foundIt = searchComparative.offers?.firstOrNull { compOfert ->
                        compOfert.product?.id == shoppingProduct.productId && (compOfert.offer?.id ?: 0L) == shoppingProduct.offerId
                    }
                    totalPrice += (foundIt?.offer?.price?.times(shoppingProduct.quantity) ?: 0.0)
                }
                totalPrice += searchComparative.pharmacy?.shippings?.firstOrNull { it.type == "DELIVERY" }?.shippingCost ?: 0.0
            }
        }
        // A total of zero or less is shown in grey; a positive total is shown in green.
        val colorTotalizator = if (totalPrice > 0) R.color.green_success else R.color.label_gray
        labelTotalPrice.apply {
            setTextColor(ResourcesCompat.getColor(resources, colorTotalizator, null))
            text = totalPrice.toCurrency()
        }
    }

    override fun onFilterClicked() {
        // The same filter set is used on both tabs, with each filter marked from the current
        // selection. The sheet answers through FilterBottomSheet_Listener.
        val filters = allStoreBaseFilters
        filters.forEach { it.setFiltersSelected(selectedFilters) }
        activity?.supportFragmentManager?.let { fm ->
            FilterBottomSheet.newInstance(filters, getString(R.string.label_filters), true)
                .apply { fm.beginTransaction().add(this, tag).commit() }
        }
    }

    override fun onOrdersClicked(itemPosition: Int, order: String, isSelect: Boolean) {
        viewModel.sendFirebaseEvent(
            FirebaseComparativeViewInternalEvents.SUGGESTED_FILTERS.key,
            "filter" to order
        )
        // Scrolls the chip row back to the start after any chip is tapped.
        tagFiltersList.smoothScrollToPosition(0)
        order.getBaseFilterItem()?.let {
            // Only one filter per type is kept: any earlier one of the same type is removed, and
            // the new one is added only if it is selected. Unselecting a chip just removes it.
            selectedFilters.removeAll { filter -> filter.type == it.type }
            if (isSelect) {
                it.isSelected = true
                selectedFilters.add(it)
            }
        }
        if (isStoreSearch || isStoreList) {
            viewModel.searchInStore(selectedFilters.getFiltersMap())
        } else {
            viewModel.searchInProduct(selectedFilters.getFiltersMap())
        }
    }

    private fun resolveFilters() {
        // "order=rate&shipping=free" is split at "&" and then at "=". A part with no "=" has a
        // null value, and a type or value that matches no enum entry gives null.
        selectedFilter?.split("&")?.forEach { item ->
            val temp = item.split("=")
            val type = getFilterType(temp.getOrNull(0))
            val value = getFilterValue(temp.getOrNull(1))
            safeLet(type, value) { filterType, filterValue ->
                selectedFilters.add(
                    when (filterType) {
                        // Order filters become OrderByFilterItem, and every other type becomes a
                        // ChipFilterItem.
                        FilterType.ORDER -> OrderByFilterItem(0, 0, filterType, filterValue)
                        else -> ChipFilterItem(0, filterType, filterValue)
                    }
                )
            }
        }
    }

    private fun getFilterType(text: String?): FilterType? {
        // Compares the text with each entry's type string; if nothing matches, the result is null.
        return FilterType.values().firstOrNull { it.type == text }
    }

    private fun getFilterValue(text: String?): FilterValue? {
        return FilterValue.values().firstOrNull { it.value == text }
    }

    internal fun notifyCartChanged() {
        // Returns without broadcasting if the fragment is no longer attached.
        val dContext = context ?: return
        activity?.sendBroadcast(Actions.cartQuantityChanged(dContext))
    }

    private fun showTooltipItems() {
        // Waits one second before showing the tooltip, then checks context and view again in case
        // the fragment was detached or its view destroyed in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            val tooltipContext = context ?: return@postDelayed
            val rootView = view ?: return@postDelayed
            // ifTooltipNeededWithContext decides, using the "tooltipCompareProducts" key, whether
            // the block runs.
            rootView.ifTooltipNeededWithContext("tooltipCompareProducts", tooltipContext, true) {
                compareItemsTooltip = Balloon.Builder(tooltipContext).build()
                // Kept in a field so that the products tab click can dismiss it.
                compareItemsTooltip?.showAlignBottom(itemOption)
            }
        }, 1000)
    }

    override fun onAddProductCardClicked(productId: Long, offerId: Long, pharmacyId: Long, itemQnt: Int, virtualStock: Boolean) {
        // Passes the card's chosen quantity straight to the view model.
        viewModel.addOffer(productId, offerId, pharmacyId, virtualStock, itemQnt)
    }

    override fun onAddProductClicked(productId: Long, offerId: Long, pharmacyId: Long, virtualStock: Boolean, storeName: String) {
        // Remembered in case the payment method error dialog needs the store name.
        pharmacyNameAdded = storeName
        // A conflict is the same product already in the cart from a different pharmacy.
        val store = viewModel.state.shoppingCart.value?.any { store ->
            store.productId == productId && store.pharmacyId != pharmacyId
        }
        // The item is queued only on a conflict. itemCart is only emptied by the dialog's
        // CHANGE_STORE or CANCEL result.
        if (store == true) {
            itemCart.add(ItemComparative(productId, offerId, pharmacyId, virtualStock))
            changeStore()
        } else {
            viewModel.addOffer(productId, offerId, pharmacyId, virtualStock)
        }
    }

    override fun storeClick(products: SearchComparativeViewStore) {
        // A missing name becomes the text "null" through toString.
        pharmacyNameAdded = products.pharmacy?.name.toString()
        // True when one of this store's products is already in the cart from a different pharmacy
        val store = viewModel.state.shoppingCart.value?.any { store ->
            products.offers?.any {
                it.product?.id == store.productId
            } == true && store.pharmacyId != products.pharmacy?.id
        }
        // Only purchasable offers (isPurchase == 1) with all four ids present are queued, and only
        // when there is a conflict.
        products.offers?.forEach { product ->
            if (product.product?.isPurchase == 1) {
                safeLet(
                    product.product?.id,
                    product.offer?.id,
                    products.pharmacy?.id,
                    product.offer?.isVirtualStock
                ) { productId, offerId, pharmacyId, isVirtual ->
                    if (store == true) itemCart.add(ItemComparative(productId, offerId, pharmacyId, isVirtual))
                }
            }
        }
        if (store == true) {
            changeStore()
        } else {
            // With no conflict, each purchasable offer is added right away, using the same checks
            // as the queueing loop.
            products.offers?.forEach { product ->
                if (product.product?.isPurchase == 1) {
                    safeLet(
                        product.product?.id,
                        product.offer?.id,
                        products.pharmacy?.id,
                        product.offer?.isVirtualStock
                    ) { productId, offerId, pharmacyId, isVirtual ->
                        viewModel.addOffer(productId, offerId, pharmacyId, isVirtual)
                    }
                }
            }
        }
    }

    // Confirming sends "CHANGE_STORE" and cancelling sends "CANCEL"; both are handled in
    // setupFragmentListener.
    private fun changeStore() {
        activity?.supportFragmentManager?.let { fm ->
            RedInfoDialog.newInstance(
                getString(R.string.label_comparative_view_change_store),
                getString(R.string.label_comparative_view_change_store_info),
                getString(R.string.cancel_bt),
                getString(R.string.label_edit),
                args = "CHANGE_STORE",
                argsCancel = "CANCEL"
            ).apply {
                fm.beginTransaction().add(this, tag).commit()
            }
        }
    }

    override fun onChangeItemQuantity(product: ProductShopping, quantity: Int, pharmacyId: Long?) {
        // Quantity changes with no pharmacy id are ignored.
        if (pharmacyId != null) {
            viewModel.updateOfferQuantity(product, quantity)
        }
    }

    private fun paymentMethodExceptionObserver(): Observer<in Event<Exception>> {
        return Observer {
            // The dialog opens only when the event yields content.
            it.contentIfNotHandled?.let {
                activity?.supportFragmentManager?.let { fm ->
                    PaymentMethodErrorDialog(
                        pharmacyNameAdded,
                        "vcStoreIncompatible",
                        { rvListStore.adapter?.notifyDataSetChanged() }
                    ).apply {
                        fm.beginTransaction().add(this, tag).commit()
                    }
                }
            }
        }
    }

    override fun removeItemCart(productId: Long, offerId: Long) {
        // Passes the removal straight to the view model using product and offer id.
        viewModel.removeItemCart(productId, offerId)
    }

    // An offer waiting in itemCart to be added once the user confirms the store change.
    data class ItemComparative(
        val productId: Long,
        var offerId: Long,
        val pharmacyId: Long,
        val virtualStock: Boolean
    )
}
