/*
 * Shows search results for either products (offers) or pharmacies, together with a suggestions
 * list, order chips and a filter sheet, all backed by an activity-scoped SearchViewModel and a
 * fragment-scoped SearchSuggestionsViewModel. In onCreate, the navigation arguments are split into
 * a term, a resource query and raw order filters, and these are pushed into the view model.
 * LiveData observers then fill the two adapters, which take turns on one RecyclerView. When the
 * delivery address arrives, a search runs, and the first time this can be a one-shot direct
 * search. The mutable fields selectedFilters, isPharmacySearch and isPharmacyList are shared by
 * the click handlers, the fragment-result listeners and the typing handler, and they decide which
 * search runs next and with which filter map.
 */
package com.ixvavio.farmaciasapp.search.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.address.view.AddressChoiceDialog
import com.ixvavio.farmaciasapp.core.adapter.CarouselItemsAdapter
import com.ixvavio.farmaciasapp.core.adapter.SearchResultsAdapter
import com.ixvavio.farmaciasapp.core.adapter.TagFiltersAdapter
import com.ixvavio.farmaciasapp.core.dialog.FilterBottomSheet
import com.ixvavio.farmaciasapp.core.dialog.PaymentMethodErrorDialog
import com.ixvavio.farmaciasapp.core.dialog.ProductDetailDialog
import com.ixvavio.farmaciasapp.core.dialog.RedInfoDialog
import com.ixvavio.farmaciasapp.core.ui.CardPharmacies
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.NoCornersButton
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.safeLet
import com.ixvavio.farmaciasapp.core.ui.setFragmentResultListener
import com.ixvavio.farmaciasapp.core.ui.showVirtualStockDialogIfNeeded
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.ChipFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterType
import com.ixvavio.farmaciasapp.core.uiModel.filters.FilterValue
import com.ixvavio.farmaciasapp.core.uiModel.filters.OrderByFilterItem
import com.ixvavio.farmaciasapp.core.uiModel.filters.allProductsBaseFilters
import com.ixvavio.farmaciasapp.core.uiModel.filters.allStoreBaseFilters
import com.ixvavio.farmaciasapp.core.uiModel.filters.ordersByProducts
import com.ixvavio.farmaciasapp.core.uiModel.filters.ordersByStores
import com.ixvavio.farmaciasapp.core.utils.getBaseFilterItem
import com.ixvavio.farmaciasapp.core.utils.getCartItem
import com.ixvavio.farmaciasapp.core.utils.getFiltersMap
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.core.utils.replaceFiltersSelected
import com.ixvavio.farmaciasapp.core.utils.setFiltersSelected
import com.ixvavio.farmaciasapp.io.model.Address
import com.ixvavio.farmaciasapp.io.model.PharmaciesApi
import com.ixvavio.farmaciasapp.io.model.SearchOffer
import com.ixvavio.farmaciasapp.io.model.SearchOffersApi
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.ShoppingCart
import com.ixvavio.farmaciasapp.io.model.ShoppingCartItem
import com.ixvavio.farmaciasapp.io.model.SmartAction
import com.ixvavio.farmaciasapp.io.model.Store
import com.ixvavio.farmaciasapp.io.model.SuggestOption
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.io.util.getQueryFromString
import com.ixvavio.farmaciasapp.search.R
import com.ixvavio.farmaciasapp.search.adapter.SearchSuggestionsAdapter
import com.ixvavio.farmaciasapp.search.viewModel.SearchSuggestionsViewModel
import com.ixvavio.farmaciasapp.search.viewModel.SearchViewModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the listener for all four adapters, so row clicks, cart changes, paging, chip taps and
 * suggestion picks all come back into this fragment.
 */
class SearchResultsFragment : Fragment(), SearchResultsAdapter.AdapterListener,
    TagFiltersAdapter.AdapterListener, SearchSuggestionsAdapter.AdapterListener,
    CarouselItemsAdapter.AdapterListener {

    /**
     * Adapter for pharmacy results. setupSearchResultsListPharmacy puts it on the same
     * searchResultsList view that the product adapter uses, swapping it in for the product
     * adapter.
     */
    private val adapterSearchStore = SearchResultsAdapter(
        isStoreSearch = true,
        listener = this
    )
    /**
     * Adapter for product offers. Each row pairs an offer with its matching cart item, so
     * quantities can be shown and changed.
     */
    private val adapter = SearchResultsAdapter(
        isStoreSearch = false,
        listener = this
    )
    private val tagsAdapter = TagFiltersAdapter(this)
    /**
     * Filters that are active now. getFiltersMap turns them into the query map for every search
     * and paging call. They are cleared when the user changes the item/store tab, hides the
     * suggestions, clears the text or confirms clearing the filters.
     */
    private var selectedFilters: MutableList<BaseFilterItem> = mutableListOf()
    private lateinit var searchSuggestionsViewModel: SearchSuggestionsViewModel
    /**
     * Obtained from the activity's ViewModel store, so its state is shared with other fragments of
     * the same activity.
     */
    lateinit var searchViewModel: SearchViewModel
    /**
     * Set only by setupSearchResultsList. It is used after a suggestion search to scroll back to
     * the top. The pharmacy list gets its own manager that is not stored here.
     */
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Raw query text holding only the order/rate/shipping parts. resolveFilters parses it into
     * selectedFilters.
     */
    private var selectedFilter: String? = null
    /**
     * When it is non-empty, the item/store selector is hidden, the result label shows this text
     * instead of the term, and suggestions are asked for items only.
     */
    private var title: String? = null
    private var positionChange: Int? = null
    /**
     * The option button that was last animated. animate returns early for the same button, so
     * repeated results of one kind do not slide the bar again.
     */
    private var animateView: View? = null
    /**
     * True after pharmacy results were shown and false after offer results. Together with
     * isPharmacySearch, it decides whether filter changes rerun a pharmacy search.
     */
    private var isPharmacyList = false
    /**
     * True while the suggestions list is showing instead of the results.
     */
    var isResultSuggestionShowing = false
    private var resultSuggestionCallback: (() -> Unit)? = null
    private var isPharmacySearch = false
    /**
     * Name of the pharmacy whose product was added last. The payment-method error dialog shows it.
     */
    private var pharmacyNameAdded = ""

    private val suggestionsAdapter = SearchSuggestionsAdapter(this)
    /**
     * Main-thread handler that holds the debounced suggestion request kept in runnable, so it can
     * be cancelled or replaced.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var runnable: Runnable? = null

    /**
     * One-shot flag. directSearch consumes it with compareAndSet, so only the first address
     * delivery can run the direct search, and later deliveries run a normal search.
     */
    private val isDirectSearch = AtomicBoolean(false)

    /**
     * setupViewModel has to run first, because setupInitData writes into both view models that it
     * creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
        setupInitData()
        searchViewModel.getUser()
        searchViewModel.getDeliveryAddress()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_results, container, false)
    }

    /**
     * Suggested terms are requested as all options when there is no title, and as items only when
     * there is one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.ENTRY_SEARCH.key
        )
        setupSuggestionsList()
        setupButtonCancel()
        setupSearchResultsList()
        setupSearchResultsListPharmacy()
        setupTagFiltersList()
        setupEditTerm()
        setupEditAddress()
        setupBackPressedListener()
        hideKeyboard()
        searchSuggestionsViewModel.getSearchTerms(
            title.isNullOrEmpty(),
            title.isNullOrEmpty().not()
        )
        setupInitView()
        setupFragmentListener()
        searchViewModel.getShoppingCart()
        // Records the position that the product adapter reports after a cart change.
        adapter.onChangeCart = {
            positionChange = it
        }


        // A snapshot at view creation. The userLogged observer keeps this flag and the other
        // adapters' flags up to date afterwards.
        suggestionsAdapter.isUserLogged = searchViewModel.state.userLogged.value != null
        suggestionsAdapter.feedbackLoginClickListener = {
            searchSuggestionsViewModel.sendFirebaseNoPayloadEvent(
                key = AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.CTA_LOGIN_SEARCH.key
            )
            startActivity(Actions.openSignIn(requireContext()))
        }
    }

    /**
     * Removes any pending suggestion request, because it would call viewList and requireView after
     * the view is gone.
     */
    override fun onDestroyView() {
        runnable?.let { handler.removeCallbacks(it) }
        searchViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.EXIT_SEARCH.key
        )
        super.onDestroyView()
    }

    /**
     * In pharmacy mode, hides the item/store selector and shows the pharmacy card, and the product
     * adapter is marked as being from a pharmacy. Otherwise, the selector is shown only when there
     * is no title, and the results info block is linked to the selector in both the start and end
     * constraint sets, so the link holds at either end of the MotionLayout transition.
     */
    private fun setupInitView() {
        searchViewModel.pharmacyId?.let {
            requireView().findViewById<ConstraintLayout>(R.id.selectionType).visibility = View.GONE
            requireView().findViewById<CardPharmacies>(R.id.cardShop).visibility = View.VISIBLE
            adapter.isFromPharmacy = true
        } ?: run {

            requireView().findViewById<ConstraintLayout>(R.id.selectionType).visibility =
                if (title.isNullOrEmpty()) View.VISIBLE else View.GONE
            requireView().findViewById<MotionLayout>(R.id.motionLayout)
                .getConstraintSet(R.id.start).setMargin(
                    requireView().findViewById<ConstraintLayout>(R.id.layoutResultsSearchInfo).id,
                    3,
                    20
                )
            requireView().findViewById<MotionLayout>(R.id.motionLayout)
                .getConstraintSet(R.id.start)?.connect(
                    requireView().findViewById<ConstraintLayout>(R.id.layoutResultsSearchInfo).id,
                    3,
                    requireView().findViewById<ConstraintLayout>(R.id.selectionType).id,
                    4
                )
            requireView().findViewById<MotionLayout>(R.id.motionLayout)
                .getConstraintSet(R.id.end)?.connect(
                    requireView().findViewById<ConstraintLayout>(R.id.layoutResultsSearchInfo).id,
                    3,
                    requireView().findViewById<ConstraintLayout>(R.id.selectionType).id,
                    4
                )
        }
    }

    /**
     * Example: resourceId "category=5&search=ibu&order=price" gives the filter params
     * "category=5&search=ibu" and selectedFilter "order=price" (unless a selectedFilter argument
     * is given). The term is "ibu" (unless a term argument is given), and resourceIdParams is
     * "category=5". Matching uses substrings, so any part whose text contains "order", "rate",
     * "shipping", "search" or "q" is routed this way.
     */
    private fun setupInitData() {
        arguments?.let { args ->
            // Query params of the resource id without the order/rate/shipping filters
            val selectedFiltersParams = SearchResultsFragmentArgs.fromBundle(args).resourceId
                ?.split("&")
                ?.filter {
                    // Keeps the parts that are not ordering, rating or shipping. These later
                    // become the resource query and the related-id input.
                    !it.contains("order") && !it.contains("rate") && !it.contains("shipping")
                }?.joinToString("&")

            // Only the order/rate/shipping filters of the resource id
            selectedFilter = SearchResultsFragmentArgs.fromBundle(args).selectedFilter
                ?: SearchResultsFragmentArgs.fromBundle(args).resourceId
                    ?.split("&")
                    ?.filter {
                        // Keeps only the ordering, rating or shipping parts. They are parsed into
                        // chip filters by resolveFilters.
                        it.contains("order") || it.contains("rate") || it.contains("shipping")
                    }?.joinToString("&")


            // The first part containing "search" or "q" supplies the term from the text after its
            // last "=". An explicit term argument always wins.
            val searchParams = SearchResultsFragmentArgs.fromBundle(args).term
                ?: selectedFiltersParams?.split("&")?.firstOrNull { it.contains("search") || it.contains("q") }
                ?.split("=")?.lastOrNull()

            // The search part is dropped, because the term goes to the view model on its own.
            val resourceIdParams = selectedFiltersParams?.split("&")?.filter {
                !it.contains("search")
            }?.joinToString("&")

            val pharmacyId = SearchResultsFragmentArgs.fromBundle(args).pharmacyId
            val productId = SearchResultsFragmentArgs.fromBundle(args).productId
            title = SearchResultsFragmentArgs.fromBundle(args).title
            searchSuggestionsViewModel.pharmacyId = pharmacyId?.toLong()
            val isFromDirectSearch = SearchResultsFragmentArgs.fromBundle(args).isFromDirectSearch
            // A direct search is allowed only outside pharmacy mode.
            isDirectSearch.set(isFromDirectSearch && pharmacyId == null)

            // Pharmacy mode comes either from a "type=pharmacy" part in the params or from the
            // explicit argument.
            isPharmacySearch = selectedFiltersParams.orEmpty().contains("type=pharmacy") || SearchResultsFragmentArgs.fromBundle(args).isPharmacySearch
            searchViewModel.onChangeTerm(searchParams)
            searchViewModel.onChangeResourceId(resourceIdParams)
            searchViewModel.pharmacyId = pharmacyId?.toLong()
            searchViewModel.onChangeRelatedIds(productId, selectedFiltersParams)
            // Any order part is removed again before getQueryFromString is applied.
            searchViewModel.firstResourceId = (
                    resourceIdParams?.split("&")
                        ?.filter { !it.contains("order") }
                        ?.joinToString("&")
                ).getQueryFromString()
            // Runs last, after selectedFilter has been set above.
            resolveFilters()
            // The event is sent when the arguments carried resource params or carried no term at
            // all.
            if (!resourceIdParams.isNullOrEmpty() || searchParams.isNullOrEmpty()) {
                searchViewModel.sendEventOtherLinx()
            }
        }
    }

    /**
     * Creates both view models and registers every observer with the fragment as lifecycle owner.
     * Delivery therefore starts only once the fragment is started, which is after onViewCreated,
     * so the requireView calls inside the observers find the view.
     */
    private fun setupViewModel() {
        activity?.let {
            searchViewModel = ViewModelProviders.of(it)[SearchViewModel::class.java]
        }

        searchViewModel.state.loading.observe(this, loadingObserver(this, R.id.loadingView))

        searchViewModel.state.exception.observe(this, errorObserver(this))

        // Writes the term back into the field and the result label. The label shows the title when
        // there is one, and it is hidden only when both the title and the term are empty.
        searchViewModel.state.term.observe(this, Observer<String?> { term ->
            requireView().findViewById<EditText>(R.id.editTerms).setText(term, false)
            requireView().findViewById<Label>(R.id.labelResultSearch).text =
                if (title.isNullOrEmpty()) getString(
                    R.string.label_search_result,
                    term
                ) else title
            requireView().findViewById<Label>(R.id.labelResultSearch).visibility =
                if (title.isNullOrEmpty() && term.isNullOrEmpty()) View.GONE else View.VISIBLE
        })


        // Switches the screen to item results. It empties the store list, pairs each offer with
        // its cart item taken from the current cart, clears isPharmacyList, and refreshes the
        // count, buttons and chips. Null values are ignored.
        searchViewModel.state.searchOffers.observe(this, Observer<SearchOffersApi?> { searchOffer ->
            searchOffer ?: return@Observer
            searchViewModel.sendEventSearch(searchOffer)
            requireView().findViewById<RecyclerView>(R.id.searchResultsList).visibility =
                View.VISIBLE
            animate(requireView().findViewById<NoCornersButton>(R.id.itemOption))
            setupButtonItems()
            setupSearchResultsList()
            adapter.totalResults = searchOffer.total
            adapterSearchStore.stores = mutableListOf()
            adapter.resultOffers = (searchOffer.offers.map { offer ->
                SearchResultsAdapter.Products(
                    offer, searchViewModel.state.shoppingCart.value.getCartItem(
                        pharmacyId = offer.pharmacy.id,
                        productId = offer.product.id,
                        offerId = offer.offer.id
                    )
                )
            } as MutableList<SearchResultsAdapter.Products>)
            isPharmacyList = false
            requireView().findViewById<ConstraintLayout>(R.id.layoutResultsSearchInfo).visibility =
                View.VISIBLE
            setupTotalResults(searchOffer.total)
            setupButtons()
            setupTagFiltersList()
        })

        // Acts only in pharmacy mode. The store name becomes the field hint and, if there is no
        // term, the result label. Favorite toggles on the card are sent with the mode's
        // pharmacyId.
        searchViewModel.state.cardPharmacyGroup.observe(
            this,
            Observer<Store?> { store ->
                val pharmacyId = searchViewModel.pharmacyId
                if (pharmacyId != null) {
                    store?.name?.let { name ->
                        termSearch(name)
                        context?.let {
                            requireView().findViewById<EditText>(R.id.editTerms)
                                .hint = it.getString(R.string.label_search_in, name)
                        }
                    }
                    requireView().findViewById<CardPharmacies>(R.id.cardShop)
                        .pharmacyCard = store
                    requireView().findViewById<CardPharmacies>(R.id.cardShop).onFavoriteChange = {
                        searchViewModel.favoriteStore(it, pharmacyId)
                    }
                    setupButtons()
                }
            })

        // Appends the next page of offers, matching them against the current cart, and logs the
        // search event for that page.
        searchViewModel.state.nextPageSearchOffer.observe(this, Observer<SearchOffersApi?> { searchOffers ->
            searchOffers?.let {
                searchViewModel.sendEventSearch(searchOffers)
                val products = mutableListOf<SearchOffer>().apply { addAll(searchOffers.offers) }
                adapter.addOffers(products, searchViewModel.state.shoppingCart.value)
            }
        })

        // Shows the new street and number, resends the current term and runs a search. Every
        // address change, including one picked in AddressChoiceDialog, therefore refreshes the
        // results.
        searchViewModel.state.deliveryAddress.observe(this, Observer<Address?> { address ->
            address ?: return@Observer
            requireView().findViewById<Label>(R.id.labelAddress).text =
                getString(R.string.label_address_and_number, address.street, address.number)
            val term = searchViewModel.state.term.value
            searchViewModel.onChangeTerm(term)
            directSearch()
        })

        // On every cart change, rebuilds the product rows from the last offer results, so each row
        // shows its new cart item. Store results are left as they are.
        searchViewModel.state.shoppingCart.observe(this,
            Observer<ShoppingCart?> { cart ->
                val searchOffers = searchViewModel.state.searchOffers.value
                searchOffers?.let {
                    adapter.resultOffers = (it.offers.map { offer ->
                        SearchResultsAdapter.Products(offer, cart?.getCartItem(
                            pharmacyId = offer.pharmacy.id,
                            productId = offer.product.id,
                            offerId = offer.offer.id
                        ))
                    } as MutableList<SearchResultsAdapter.Products>)
                }
            })



        // getContentIfNotHandled lets each error open the dialog only once. Its callback reloads
        // the cart.
        searchViewModel.state.paymentMethodException.observe(
            this, Observer { response ->
                response.getContentIfNotHandled()?.let {
                    val dialog = PaymentMethodErrorDialog(
                        pharmacyNameAdded,
                        "storeIncompatible"
                    ) {
                        searchViewModel.getShoppingCart()
                    }
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        val transaction = fragmentManager.beginTransaction()
                        transaction.add(dialog, dialog.tag)
                        transaction.commit()
                    }
                }
            })




        // Scoped to this fragment, unlike searchViewModel.
        searchSuggestionsViewModel = ViewModelProviders.of(this)[SearchSuggestionsViewModel::class.java]

        searchSuggestionsViewModel.state.searchTerms.observe(this) { termsList: List<SearchTerm>? ->
            suggestionsAdapter.searchTerms = termsList
        }

        // An empty list is ignored, so the suggestions shown before stay visible.
        searchSuggestionsViewModel.state.suggestOptions.observe(this) { options: List<SuggestOption>? ->
            options?.let { if (it.isNotEmpty()) suggestionsAdapter.suggestOptions = it }
        }

        // The pharmacy counterpart of the offers observer. It empties the product rows, fills the
        // store adapter and sets isPharmacyList, which moves later filter searches to pharmacies.
        searchViewModel.state.searchStore.observe(this, Observer<PharmaciesApi?> { searchStore ->
            searchStore ?: return@Observer
            requireView().findViewById<RecyclerView>(R.id.searchResultsList).visibility =
                View.VISIBLE
            animate(requireView().findViewById<NoCornersButton>(R.id.shopOption))
            setupButtonShop()
            setupSearchResultsListPharmacy()
            adapter.resultOffers = mutableListOf()
            adapterSearchStore.totalResults = searchStore.total
            adapterSearchStore.stores = searchStore.pharmacies.toMutableList()
            isPharmacyList = true
            requireView().findViewById<ConstraintLayout>(R.id.layoutResultsSearchInfo).visibility =
                View.VISIBLE
            setupTotalResults(searchStore.total)
            setupButtons()
            setupTagFiltersList()
        })

        // All three adapters treat a non-null userLogged value as logged in.
        searchViewModel.state.userLogged.observe(this) {
            adapter.isUserLogged = searchViewModel.state.userLogged.value != null
            adapterSearchStore.isUserLogged = searchViewModel.state.userLogged.value != null
            suggestionsAdapter.isUserLogged = searchViewModel.state.userLogged.value != null
        }
    }

    /**
     * Example: isDirectSearch is true on the first address delivery, so compareAndSet flips it to
     * false and runs the direct search. The second delivery fails the compare and searches items
     * or pharmacies instead.
     */
    private fun directSearch() {
        if (isDirectSearch.compareAndSet(true, false)) {
            searchViewModel.directSearch(requireContext())
        } else {
            searchItemOrPharmacy()
        }
    }

    /**
     * Hides the result list until an observer shows it again with new results. The optional
     * callback runs when the view model's search completes.
     */
    private fun searchItemOrPharmacy(callback: (() -> Unit)? = null) {
        requireView().findViewById<RecyclerView>(R.id.searchResultsList).visibility =
            View.GONE
        if (isPharmacySearch) {
            searchViewModel.searchPharmacy(
                requireContext(),
                getFiltersMap(selectedFilters)
            ) {
                callback?.let { callback -> callback() }
            }
        } else {
            searchViewModel.search(
                requireContext(),
                getFiltersMap(selectedFilters)
            ) {
                callback?.let { callback -> callback() }
            }
        }
    }

    private fun setupButtonCancel() {
        requireView().findViewById<ImageView>(R.id.imageLogo).setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * The label takes the given name only while the view model has no term, so a typed or argument
     * term keeps priority. Visibility follows the title and the name passed in.
     */
    private fun termSearch(term: String) {
        if (searchViewModel.state.term.value.isNullOrEmpty()) {
            requireView().findViewById<Label>(R.id.labelResultSearch).text = if (title.isNullOrEmpty()) getString(
                R.string.label_search_result,
                term
            ) else title
        }
        requireView().findViewById<Label>(R.id.labelResultSearch).visibility =
            if (title.isNullOrEmpty() && term.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Example: "order=x&k=y" splits into the pairs (order, x) and (k, y). Each key is matched
     * against FilterType.type and each value against FilterValue.value, and safeLet receives both
     * lookups. An ORDER type gives an OrderByFilterItem, and any other type gives a
     * ChipFilterItem.
     */
    private fun resolveFilters() {
        selectedFilter?.let {
            it.split("&").forEach { orderRaw ->
                val key = orderRaw.split("=").getOrNull(0)
                val value = orderRaw.split("=").getOrNull(1)
                safeLet(
                    getFilterType(key),
                    getFilterValue(value)
                ) { type, filterValue ->
                    val orderByFilterItem = if (type == FilterType.ORDER) {
                        OrderByFilterItem(0, 0, type, filterValue)
                    } else {
                        ChipFilterItem(0, type, filterValue)
                    }
                    selectedFilters.add(orderByFilterItem)
                }
            }
        }
    }

    /**
     * Linear lookup over the enum. A null or unknown raw string gives null.
     */
    private fun getFilterType(rawType: String?): FilterType? {
        return FilterType.values()
            .firstOrNull { it.type == rawType }
    }

    private fun getFilterValue(rawValue: String?): FilterValue? {
        return FilterValue.values()
            .firstOrNull { it.value == rawValue }
    }

    /**
     * Each tab clears the filters, recolors and animates its button, switches the mode and the
     * list adapter, and runs a new search. The info block stays visible only when the results on
     * screen already match the chosen tab.
     */
    private fun setupButtons() {
        requireView().findViewById<NoCornersButton>(R.id.itemOption).setOnClickListener {
            selectedFilters.clear()
            searchViewModel.sendFirebaseEvent(
                AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.SEARCH_ITEM.key
            )
            setupButtonItems()
            animate(requireView().findViewById<NoCornersButton>(R.id.itemOption))
            isPharmacySearch = false
            setupSearchResultsList()
            requireView().findViewById<ConstraintLayout>(R.id.layoutResultsSearchInfo).visibility =
                if (isPharmacyList) View.GONE else View.VISIBLE
            searchItemOrPharmacy()
        }

        requireView().findViewById<NoCornersButton>(R.id.shopOption).setOnClickListener {
            selectedFilters.clear()
            searchViewModel.sendFirebaseEvent(
                AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.SEARCH_STORE.key
            )
            setupButtonShop()
            animate(requireView().findViewById<NoCornersButton>(R.id.shopOption))
            isPharmacySearch = true
            setupSearchResultsListPharmacy()
            requireView().findViewById<ConstraintLayout>(R.id.layoutResultsSearchInfo).visibility =
                if (isPharmacyList) View.VISIBLE else View.GONE
            searchItemOrPharmacy()
        }
    }

    /**
     * Results from dialogs opened by this screen come back here by key. A product dialog reloads
     * the cart. An address choice sets the delivery address, which triggers a search through the
     * address observer. A confirmed clear (a bundle with "ARGS") empties the filters and repeats
     * the search of the current mode.
     */
    private fun setupFragmentListener() {
        setFragmentResultListener(this, "ProductDetailDialog_Listener") { _, _ ->
            searchViewModel.getShoppingCart()
        }
        setFragmentResultListener(this, "AddressChoiceDialog_Listener") { _, bundle ->
            val address = bundle.getSerializable("ADDRESS")
            searchViewModel.setDeliveryAddress(address as Address)
        }
        setFragmentResultListener(this, "RedInfoDialog_Listener") { _, bundle ->
            if (!bundle.containsKey("ARGS")) return@setFragmentResultListener
            selectedFilters.clear()
            if (isPharmacySearch || isPharmacyList) {
                searchViewModel.searchPharmacy(
                    requireContext(),
                    getFiltersMap(selectedFilters)
                )
            } else {
                searchViewModel.search(
                    requireContext(),
                    getFiltersMap(selectedFilters)
                )
            }
        }

        // When the sheet asks to clear, only a confirmation dialog opens, and its answer comes
        // back through RedInfoDialog_Listener. Otherwise, the staged filters replace the selected
        // ones, the search is rerun and the applied map is logged.
        setFragmentResultListener(this, "FilterBottomSheet_Listener") { _, bundle ->
            val clearFilters: Boolean = bundle.getBoolean("CLEAR_FILTERS")
            if (clearFilters) {
                val dialog = RedInfoDialog.newInstance(
                    getString(R.string.clear_filters_title),
                    getString(R.string.clear_filters_subtitle),
                    getString(R.string.info_dialog_cancel_bt), getString(R.string.clear_bt)
                )
                activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
            } else {
                val filtersSelected: MutableList<BaseFilter> =
                    bundle["STAGED_FILTERS"] as MutableList<BaseFilter>
                selectedFilters.replaceFiltersSelected(filtersSelected)
                if (isPharmacySearch || isPharmacyList) {
                    searchViewModel.searchPharmacy(
                        requireContext(),
                        getFiltersMap(selectedFilters)
                    )
                } else {
                    searchViewModel.search(
                        requireContext(),
                        getFiltersMap(selectedFilters)
                    )
                }
                searchViewModel.sendFirebaseEvent(
                    AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.FILTERS.key,
                    "filter" to getFiltersMap(selectedFilters).toString()
                )
            }
        }
    }

    /**
     * Opens the address picker only when the current delivery address has an id.
     */
    private fun setupEditAddress() {
        requireView().findViewById<ImageView>(R.id.imageEdit).setOnClickListener {
            searchViewModel.state.deliveryAddress.value?.id?.let {
                val dialog = AddressChoiceDialog.newInstance(it)
                activity?.supportFragmentManager?.beginTransaction()?.add(dialog, dialog.tag)?.commit()
            }
        }
    }

    /**
     * Visibility depends on showNumberOfResults, and the text depends on the count. For example,
     * 12 fills the count string with "12", while 0 shows the no-results text.
     */
    private fun setupTotalResults(totalResults: Int) {
        requireView().findViewById<Label>(R.id.labelNumberSearchResults).visibility =
            if (showNumberOfResults()) View.VISIBLE else View.GONE
        if (totalResults > 0) {
            requireView().findViewById<Label>(R.id.labelNumberSearchResults).text =
                getString(
                    R.string.label_number_search_results,
                    totalResults.toString()
                )
        } else {
            requireView().findViewById<Label>(R.id.labelNumberSearchResults).text =
                requireContext().getString(R.string.label_search_without_results)
        }
    }

    /**
     * Uses a fresh vertical manager that is not kept in linearLayoutManager, so the scroll-to-top
     * calls do not reach this list.
     */
    private fun setupSearchResultsListPharmacy() {
        requireView().findViewById<RecyclerView>(R.id.searchResultsList)
            .layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.searchResultsList).adapter =
            adapterSearchStore
    }

    /**
     * Creates and stores a new manager on every call, so linearLayoutManager always belongs to the
     * product list that is attached last.
     */
    private fun setupSearchResultsList() {
        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.searchResultsList)
            .layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.searchResultsList).adapter =
            adapter
    }

    /**
     * Sends the current filters with the offset, so every page is fetched with the same filters as
     * the first one.
     */
    override fun onLoadMore(offset: Int) {
        searchViewModel.loadNextPage(
            offset,
            getFiltersMap(selectedFilters)
        )
    }

    /**
     * When the product has a tracking id, it logs the click and stores the offer id in the search
     * list. The product dialog is always opened, and its result later reloads the cart through
     * ProductDetailDialog_Listener.
     */
    override fun onProductClicked(product: SearchOffer, displayName: String?) {
        product.product.trackingId?.let {
            searchViewModel.sendEventClickOpenProduct(it)
            addOfferToSearchList(product.offer.id.toString())
        }
        searchViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.OPEN_PRODUCT.key
        )
        activity?.supportFragmentManager?.let { fm ->
            fm.beginTransaction().let { transaction ->
                val dialog = ProductDetailDialog.newInstance(
                    productPage = product.product.page,
                    pharmacyId = product.pharmacy.id,
                    openBySearchList = true,
                    isFromPharmacy = searchSuggestionsViewModel.pharmacyId != null)
                transaction.add(dialog, dialog.tag)
                transaction.commit()
            }
        }
    }

    /**
     * Opens the home screen on the store's page through an "open_page" smart action, without
     * opening the cart.
     */
    override fun onStoreClicked(store: Store) {
        searchViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.OPEN_STORE.key
        )
        val smartAction = SmartAction(
            type = "open_page",
            identifier = store.page
        )
        startActivity(Actions.openHome(requireContext(), smartAction = smartAction, openCart = false))
    }

    /**
     * True shows the results, chips, label and mode header, and false shows only the suggestions.
     * The selector returns only when no pharmacy is set and there is no title, and the count also
     * needs showNumberOfResults.
     */
    private fun viewList(view: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.suggestionsList)?.visibility =
            if (!view) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.searchResultsList)?.visibility =
            if (view) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.tagFiltersList)?.visibility =
            if (view) View.VISIBLE else View.GONE
        requireView().findViewById<Label>(R.id.labelNumberSearchResults)?.visibility =
            if (view && showNumberOfResults()) View.VISIBLE else View.GONE
        requireView().findViewById<Label>(R.id.labelResultSearch)?.visibility =
            if (view) View.VISIBLE else View.GONE
        searchViewModel.pharmacyId?.let {
            requireView().findViewById<CardPharmacies>(R.id.cardShop)?.visibility =
                if (view) View.VISIBLE else View.GONE
        } ?: run {
            requireView().findViewById<ConstraintLayout>(R.id.selectionType)?.visibility =
                if (view) {
                    if (title.isNullOrEmpty()) View.VISIBLE else View.GONE
                } else View.GONE
        }
    }

    /**
     * Without a title, it always returns true. With a title, it returns true only when the current
     * resourceId contains "productId", and a null resourceId gives false.
     */
    private fun showNumberOfResults(): Boolean {
        return if (title.isNullOrEmpty()) true
        else searchViewModel.state.resourceId.value?.contains("productId")
            .orFalse()
    }

    override fun onFavoriteProductChanged(favorite: Boolean, productId: Long) {
        searchViewModel.favoriteProduct(favorite, productId)
    }

    override fun onFavoritePharmacyChanged(favorite: Boolean, pharmacyId: Long) {
        searchViewModel.favoriteStore(favorite, pharmacyId)
    }

    /**
     * Only an increase is logged as add-to-cart, for the row whose cart item equals the one passed
     * in. The broadcast goes out once the update completes.
     */
    override fun onChangeItemQuantity(
        shoppingCartItem: ShoppingCartItem,
        pharmacyId: Long,
        quantity: Int
    ) {
        if (shoppingCartItem.quantity < quantity) {
            adapter.resultOffers.firstOrNull { it.cartItem == shoppingCartItem }?.also { products ->
                products.offers.product.trackingId?.let {
                    searchViewModel.sendEventClickAddCard(it)
                }
            }
        }

        searchViewModel.updateOfferQuantity(shoppingCartItem, pharmacyId, quantity, requireContext(),
            {
                notifyCartChanged()
            })
    }

    /**
     * Always adds a quantity of 1. The pharmacy name is saved first, so a later payment-method
     * error can name it. On completion, a cart-change broadcast is sent and the virtual-stock
     * dialog check runs.
     */
    override fun onAddProductClicked(product: SearchOffer, pharmacyId: Long, displayName: String?) {
        product.product.trackingId?.let {
            addOfferToSearchList(product.offer.id.toString())
            searchViewModel.sendEventClickAddCard(it)
        }
        pharmacyNameAdded = product.pharmacy.name
        searchViewModel.addOffer(
            requireContext(),
            1,
            product.product.id,
            product.offer.id,
            pharmacyId,
            {
                notifyCartChanged()
                virtualStock(pharmacyId)
            })
    }

    /**
     * The login event depends on the current mode.
     */
    override fun onClickedLogin() {
        searchViewModel.sendFirebaseNoPayloadEvent(
            key = if (isPharmacySearch)
                AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.CTA_LOGIN_SEARCH_RESULTS_STORES.key
            else AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.CTA_LOGIN_SEARCH_RESULTS_ITEMS.key
        )
        startActivity(Actions.openSignIn(requireContext()))
    }

    /**
     * Wires the typing, submit and clear handlers of the term field. Empty text brings back the
     * results and drops suggestions. Text equal to the view model's term, such as text written
     * back by the term observer, schedules nothing. Any other text replaces the pending request
     * with a new one delayed 2000 ms.
     */
    private fun setupEditTerm() {
        title?.let {
            requireView().findViewById<EditText>(R.id.editTerms).hint =
                getString(R.string.hint_search_products)
        }
        requireView().findViewById<EditText>(R.id.editTerms).addAfterTextChanged { term ->
            if (term.isEmpty()) {
                isResultSuggestionShowing = false
                viewList(true)
                searchSuggestionsViewModel.clearSuggestOptions()
            } else if (term != searchViewModel.state.term.value) {
                val runnable = this.runnable
                if (runnable != null) {
                    handler.removeCallbacks(runnable)
                }
                // Debounced request for suggestions while the user is typing
                this.runnable = Runnable {
                    // Example: "a/b" becomes "ab", which has two characters, so nothing is
                    // requested. "ibu" has three characters, so it shows the suggestions and
                    // requests them.
                    val cleanTerm = term.replace("/", "")
                    if (cleanTerm.isNotEmpty() && cleanTerm.length > 2) {
                        isResultSuggestionShowing = true
                        viewList(false)
                        searchSuggestionsViewModel.getSuggestOptions(
                            search = cleanTerm,
                            isAllOptions = title.isNullOrEmpty(),
                            isOnlyItems = title.isNullOrEmpty().not()
                        )
                    }
                }
                this.runnable?.let { handler.postDelayed(it, 2000) }
            }
            // Runs for every change, including an empty one, so the view model always holds what
            // is in the field.
            searchViewModel.onChangeTerm(term)
        }

        // On submit, the term is stored as a suggestion of the current mode with a score of 0.0.
        // hideSuggestions also clears the filters and the resource query. The search then runs,
        // and the keyboard is hidden once it finishes.
        requireView().findViewById<EditText>(R.id.editTerms).searchListener = { term ->
            val type = if (isPharmacySearch) "pharmacy" else "offer"
            val suggestOption = SuggestOption(term, type, 0.0)
            searchSuggestionsViewModel.addSuggestOption(suggestOption)
            hideSuggestions()
            searchItemOrPharmacy {
                hideKeyboard()
            }
        }

        // Clearing the field shows the suggestions and resets the term, the resource query and the
        // filters.
        requireView().findViewById<EditText>(R.id.editTerms).clearListener = {
            isResultSuggestionShowing = true
            viewList(false)
            searchViewModel.onChangeTerm("")
            searchViewModel.clearResourceId()
            selectedFilters.clear()
        }

        // Stores a callback that hides the suggestions and the keyboard.
        resultSuggestionCallback = {
            hideSuggestions()
            hideKeyboard()
        }
    }

    /**
     * A suggestion's type picks the mode, and only the PHARMACY value gives pharmacy mode. Either
     * branch hides the suggestions, sets the term and searches, and after the search the keyboard
     * is hidden and the product list is scrolled back to the top.
     */
    override fun onSuggestOptionSelected(suggestOption: SuggestOption) {
        searchSuggestionsViewModel.addSuggestOption(suggestOption)
        searchViewModel.onChangeRelatedIds()
        isPharmacySearch = suggestOption.type == PHARMACY
        if (isPharmacySearch) {
            hideSuggestions()
            setupSearchResultsListPharmacy()
            searchViewModel.onChangeTerm(suggestOption.term)
            searchViewModel.searchPharmacy(
                requireContext(),
                getFiltersMap(selectedFilters)
            ) {
                hideKeyboard()
                linearLayoutManager?.scrollToPositionWithOffset(0, 0);
            }
        } else {
            hideSuggestions()
            searchViewModel.onChangeRelatedIds()
            searchViewModel.onChangeTerm(suggestOption.term)
            searchViewModel.search(
                requireContext(),
                getFiltersMap(selectedFilters)
            ) {
                hideKeyboard()
                linearLayoutManager?.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    /**
     * Mirrors onSuggestOptionSelected for saved terms, but related ids are left as they are.
     */
    override fun onSearchTermSelected(searchTerm: SearchTerm) {
        // The field follows the type of the selected term.
        isPharmacySearch = searchTerm.type == "pharmacy"
        if (isPharmacySearch) {
            hideSuggestions()
            setupSearchResultsListPharmacy()
            searchViewModel.onChangeTerm(searchTerm.term)
            searchViewModel.searchPharmacy(
                requireContext(),
                getFiltersMap(selectedFilters)
            ) {
                hideKeyboard()
                linearLayoutManager?.scrollToPositionWithOffset(0, 0);
            }
        } else {
            hideSuggestions()
            searchViewModel.onChangeTerm(searchTerm.term)
            searchViewModel.search(
                requireContext(),
                getFiltersMap(selectedFilters)
            ) {
                hideKeyboard()
                linearLayoutManager?.scrollToPositionWithOffset(0, 0);
            }
        }
    }

    /**
     * The deletion uses the same all-options or items-only split as the request made in
     * onViewCreated.
     */
    override fun onSearchTermDelete(searchTerm: SearchTerm) {
        searchSuggestionsViewModel.deleteSuggestOption(
            searchTerm = searchTerm,
            isAllOptions = title.isNullOrEmpty(),
            isOnlyItems = title.isNullOrEmpty().not(),
        )
    }

    private fun setupSuggestionsList() {
        requireView().findViewById<RecyclerView>(R.id.suggestionsList)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.suggestionsList)
            .adapter = suggestionsAdapter
    }

    /**
     * Cancelling the pending request keeps a delayed suggestion from reopening the list. Clearing
     * the filters and the resource query means the next search uses only the term.
     */
    private fun hideSuggestions() {
        runnable?.let { handler.removeCallbacks(it) }
        isResultSuggestionShowing = false
        selectedFilters.clear()
        viewList(true)
        searchViewModel.clearResourceId()
    }

    /**
     * Highlights the items button and dims the store button.
     */
    private fun setupButtonItems() {
        requireView().findViewById<NoCornersButton>(R.id.itemOption).setTextColor(
            ContextCompat.getColor(requireContext(), R.color.green_2)
        )
        requireView().findViewById<NoCornersButton>(R.id.shopOption).setTextColor(
            ContextCompat.getColor(requireContext(), R.color.label_color)
        )
    }

    /**
     * Highlights the store button and dims the items button.
     */
    private fun setupButtonShop() {
        requireView().findViewById<NoCornersButton>(R.id.itemOption).setTextColor(
            ContextCompat.getColor(requireContext(), R.color.label_color)
        )
        requireView().findViewById<NoCornersButton>(R.id.shopOption).setTextColor(
            ContextCompat.getColor(requireContext(), R.color.green_2)
        )
    }

    /**
     * Tied to viewLifecycleOwner, so the callback is removed together with the view. It pops the
     * back stack only while the fragment is attached.
     */
    private fun setupBackPressedListener() {
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (context != null) findNavController().popBackStack()
                }
            })
    }

    /**
     * Example: a moving bar 200 px wide slides from 0 to 200 px over 300 ms when stores are
     * chosen, and from 200 back to 0 when items are chosen. The width is read once before the
     * animation starts. If the other option is hidden, the fixed bar turns green and no slide
     * happens.
     */
    private fun animate(view: View) {
        if (animateView == view) return
        animateView = view
        requireView()
            .findViewById<View>(R.id.fixedBar)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray))

        val width = requireView().findViewById<View>(R.id.movingBar).width

        // Slide the moving bar only when both options are shown
        if (requireView().findViewById<NoCornersButton>(
                if (view == requireView().findViewById<NoCornersButton>(R.id.shopOption)) R.id.itemOption
                else R.id.shopOption
            ).isVisible
        ) {
            // The Animation is started on the button, while applyTransformation moves the separate
            // moving bar.
            object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                    super.applyTransformation(interpolatedTime, t)
                    requireView()
                        .findViewById<View>(R.id.movingBar)
                        .translationX = when (view) {
                        requireView().findViewById<NoCornersButton>(R.id.shopOption) -> {
                            (width * interpolatedTime).toInt()
                        }
                        requireView().findViewById<NoCornersButton>(R.id.itemOption) -> {
                            (width - (width * interpolatedTime).toInt())
                        }
                        else -> return
                    }.toFloat()
                }
            }.apply {
                duration = 300
                view.startAnimation(this)
            }
        } else {
            requireView()
                .findViewById<View>(R.id.fixedBar)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green_2))
        }
    }

    /**
     * Picks the store or product order chips, marks them from selectedFilters, and sets the first
     * chip as selected whenever any filter is active.
     */
    private fun setupTagFiltersList() {
        requireView().findViewById<RecyclerView>(R.id.tagFiltersList)
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.tagFiltersList)
            .adapter = tagsAdapter
        val filters = if (isPharmacySearch || isPharmacyList) {
            ordersByStores.setFiltersSelected(selectedFilters)
        } else {
            ordersByProducts.setFiltersSelected(selectedFilters)
        }
        filters.first().isSelected = selectedFilters.isNotEmpty()
        tagsAdapter.tagsList = filters.toMutableList()
    }

    /**
     * Marks the current selections on every base filter of the mode before opening the sheet. The
     * sheet's answer arrives in FilterBottomSheet_Listener.
     */
    override fun onFilterClicked() {
        val filters = when {
            isPharmacySearch || isPharmacyList -> {
                allStoreBaseFilters
            }
            else -> {
                allProductsBaseFilters
            }
        }

        filters.forEach { baseFilter ->
            baseFilter.setFiltersSelected(selectedFilters)
        }

        val sheet = FilterBottomSheet.newInstance(filters, getString(R.string.label_orders), true)
        activity?.supportFragmentManager?.beginTransaction()?.add(sheet, sheet.tag)?.commit()
    }

    /**
     * Removes any filter of the same type as the tapped chip, so this path keeps at most one per
     * type, and adds the filter back only when it is being selected. If the order string gives no
     * filter, the search still reruns with the filters unchanged.
     */
    override fun onOrdersClicked(itemPosition: Int, order: String, isSelect: Boolean) {
        searchViewModel.sendFirebaseEvent(
            AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.SUGGESTED_FILTERS.key,
            Pair("filter", order)
        )
        requireView().findViewById<RecyclerView>(R.id.tagFiltersList).smoothScrollToPosition(0);
        val filter = order.getBaseFilterItem()

        filter?.let { baseFilter ->
            selectedFilters.removeAll { it.type == baseFilter.type }
            if (isSelect) {
                baseFilter.isSelected = true
                selectedFilters.add(baseFilter)
            }
        }

        if (isPharmacySearch || isPharmacyList) {
            searchViewModel.searchPharmacy(
                requireContext(),
                getFiltersMap(selectedFilters)
            )
        } else {
            searchViewModel.search(
                requireContext(),
                getFiltersMap(selectedFilters)
            )
        }
    }

    /**
     * Broadcasts the cart change only while the fragment has a context.
     */
    private fun notifyCartChanged() {
        context?.let { activity?.sendBroadcast(Actions.cartQuantityChanged(it)) }
    }

    /**
     * Uses the carts in the current cart value, or an empty list when there is none.
     */
    private fun virtualStock(pharmacyId: Long) {
        context?.let { context ->
            val shoppingCart = searchViewModel.state.shoppingCart.value?.carts ?: emptyList()
            shoppingCart.showVirtualStockDialogIfNeeded(
                context, pharmacyId
            )
        }
    }

    /**
     * The set from getStringSet is copied before adding, because SharedPreferences does not allow
     * changes to the returned instance. A repeated id collapses into the existing entry.
     */
    private fun addOfferToSearchList(offerId: String) {
        activity?.let {
            val offersId = it.getPreferences(Context.MODE_PRIVATE)
                .getStringSet("list_offers_search", mutableSetOf()).orEmpty()
            val finalOffersId = (offersId.toMutableSet().also { ids -> ids.add(offerId) })

            with(it.getPreferences(Context.MODE_PRIVATE).edit()) {
                putStringSet("list_offers_search", finalOffersId)
                apply()
            }
        }
    }

    /**
     * Passes the call on to the interface's default implementation.
     */
    override fun onFavoriteChanged(isFavorite: Boolean, pharmacyId: Long) {
        super.onFavoriteChanged(isFavorite, pharmacyId)
    }

    /**
     * Passes the call on to the interface's default implementation.
     */
    override fun onPharmacyClicked(store: Store) {
        super.onPharmacyClicked(store)
    }

    /**
     * Type value that marks a suggestion as a pharmacy in onSuggestOptionSelected.
     */
    companion object {
        const val PHARMACY = "pharmacy"
    }

}
