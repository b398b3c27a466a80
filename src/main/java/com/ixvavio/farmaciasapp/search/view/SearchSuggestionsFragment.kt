package com.ixvavio.farmaciasapp.search.view

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.core.navigation.safeNavigation
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.hideKeyboard
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.utils.orFalse
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.SuggestOption
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.search.R
import com.ixvavio.farmaciasapp.search.adapter.SearchSuggestionsAdapter
import com.ixvavio.farmaciasapp.search.viewModel.SearchSuggestionsViewModel

class SearchSuggestionsFragment : Fragment(), SearchSuggestionsAdapter.AdapterListener {

    private lateinit var searchSuggestionsViewModel: SearchSuggestionsViewModel
    /**
     * Created with the fragment, so the same adapter and its data carry over when the view is
     * rebuilt.
     */
    private val adapter = SearchSuggestionsAdapter(this)
    var isFromHome: Boolean = false
    var pharmacyId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_suggestions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            val resourceId = it.getString("RESOURCE_ID")
            val searchTerm = it.getString("SEARCH_TERM")
            // A missing ORIGIN_HOME counts as true, so only an explicit false marks a non-home
            // origin.
            isFromHome = it.getBoolean("ORIGIN_HOME", true) != false
            pharmacyId = it.getString("PHARMACY_ID")
            // A null PHARMACY_ID leaves the view model's id null. A non-numeric one throws
            // NumberFormatException here.
            searchSuggestionsViewModel.pharmacyId = pharmacyId?.toLong()
            val filter = it.getString("SELECTED_FILTER")
            val productId = it.getString("PRODUCT_ID")
            val title = it.getString("TITLE")
            val isPharmacySearch = it.getBoolean("IS_PHARMACY_SEARCH", false) != false

            // The first matching branch wins: a product with a resource, then a resource alone,
            // then a search term. When none match, this screen stays open for typing.
            when {
                productId?.isNotBlank().orFalse() && resourceId?.isNotBlank().orFalse() -> findNavController().safeNavigation(
                    SearchSuggestionsFragmentDirections.actionSearchSuggestionsFragmentToSearchResultsFragment(
                        searchTerm,
                        resourceId,
                        pharmacyId,
                        title = title,
                        productId = productId
                    )
                )
                resourceId?.isNotBlank().orFalse() -> findNavController().safeNavigation(
                    SearchSuggestionsFragmentDirections.actionSearchSuggestionsFragmentToSearchResultsFragment(
                        term = null,
                        resourceId = resourceId,
                        pharmacyId = pharmacyId,
                        selectedFilter = filter,
                        title = title,
                        isPharmacySearch = isPharmacySearch
                    )
                )
                searchTerm?.isNotBlank().orFalse() -> findNavController().safeNavigation(
                    SearchSuggestionsFragmentDirections.actionSearchSuggestionsFragmentToSearchResultsFragment(
                        term = searchTerm,
                        resourceId = null,
                        pharmacyId = pharmacyId,
                        selectedFilter = filter,
                        isPharmacySearch = isPharmacySearch,
                        title = title
                    )
                )
            }


        }
        setupEditTerm()
        setupSuggestionsList()
        setupBackPressedListener()
        // Runs after the arguments are read, so isFromHome reflects ORIGIN_HOME.
        searchSuggestionsViewModel.getSearchTerms(isAllOptions = isFromHome)
        requireView().findViewById<ImageView>(R.id.imageLogo).setOnClickListener {
            findNavController().popBackStack()
        }
        // Seeds the login flag from the current user value. Later changes arrive through
        // feedbackLogin.
        adapter.isUserLogged = searchSuggestionsViewModel.state.user.value != null
        adapter.feedbackLoginClickListener = {
            searchSuggestionsViewModel.sendFirebaseNoPayloadEvent(AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.CTA_LOGIN_SEARCH.key)
            startActivity(Actions.openSignIn(requireContext()))
        }
    }

    private fun setupBackPressedListener() {
        // Bound to viewLifecycleOwner, so the callback is removed with the view and added again on
        // each onViewCreated.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().popBackStack()
            }
        })
    }

    private fun setupViewModel() {
        // Observers are bound to the fragment rather than the view lifecycle. They are registered
        // once per fragment instance and survive view recreation.
        searchSuggestionsViewModel =
            ViewModelProviders.of(this).get(SearchSuggestionsViewModel::class.java)
        searchSuggestionsViewModel.state.loading.observe(
            this,
            loadingObserver(this, R.id.loading_view)
        )
        searchSuggestionsViewModel.state.exception.observe(
            this,
            errorObserver(this)
        )
        searchSuggestionsViewModel.state.user.observe(this, feedbackLogin())
        searchSuggestionsViewModel.state.searchTerms.observe(
            this,
            searchTermsObserver()
        )
        searchSuggestionsViewModel.state.suggestOptions.observe(
            this,
            suggestOptionsObserver()
        )
    }

    private fun feedbackLogin() = Observer<User?> {
        adapter.isUserLogged = it != null
    }

    private fun searchTermsObserver() = Observer<List<SearchTerm>> {
        adapter.searchTerms = it
    }


    private fun suggestOptionsObserver() = Observer<List<SuggestOption>?> {
        adapter.suggestOptions = it
    }

    private fun setupSuggestionsList() {
        requireView().findViewById<RecyclerView>(R.id.suggestionsList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.suggestionsList).adapter = adapter
    }

    override fun onSuggestOptionSelected(suggestOption: SuggestOption) {
        searchSuggestionsViewModel.addSuggestOption(suggestOption)
        // Only the exact type "pharmacy" marks a pharmacy search. Any other type searches
        // products.
        val isPharmacySearch = suggestOption.type == "pharmacy"

        findNavController().safeNavigation(
            SearchSuggestionsFragmentDirections.actionSearchSuggestionsFragmentToSearchResultsFragment(
                term = suggestOption.term,
                pharmacyId = pharmacyId,
                isPharmacySearch = isPharmacySearch
            )
        )

    }

    override fun onSearchTermSelected(searchTerm: SearchTerm) {
        val isPharmacySearch = searchTerm.type == "pharmacy"
        findNavController().safeNavigation(
            SearchSuggestionsFragmentDirections.actionSearchSuggestionsFragmentToSearchResultsFragment(
                term = searchTerm.term,
                pharmacyId = pharmacyId,
                isPharmacySearch = isPharmacySearch
            )
        )

        findNavController().safeNavigation(
            SearchSuggestionsFragmentDirections.actionSearchSuggestionsFragmentToSearchResultsFragment(
                term = searchTerm.term,
                isPharmacySearch = isPharmacySearch
            )
        )
    }

    override fun onSearchTermDelete(searchTerm: SearchTerm) {
        // Passes isFromHome so the deletion is applied to the same term list that getSearchTerms
        // loaded.
        searchSuggestionsViewModel.deleteSuggestOption(searchTerm, isFromHome)
    }

    private fun setupEditTerm() {
        // Main-looper handler, so the delayed fetch runs on the UI thread where it reads the view.
        val handler = Handler(Looper.getMainLooper())
        var runnable: Runnable? = null

        // Hint priority: home origin first, then a known pharmacy, otherwise the store search
        // hint.
        if (isFromHome)
            requireView().findViewById<EditText>(R.id.editTerm).hint =
                getString(R.string.label_search_items_or_shops)
        else if (pharmacyId != null)
            requireView().findViewById<EditText>(R.id.editTerm).hint =
                getString(R.string.hint_search_products)
        else
            requireView().findViewById<EditText>(R.id.editTerm).hint =
                getString(R.string.hint_search_stores)


        requireView().findViewById<EditText>(R.id.editTerm).requestFocus()
        requireView().findViewById<EditText>(R.id.editTerm).searchListener = {
            hideKeyboard()
            // A typed search is stored as an "offer" option with zero percentage before leaving,
            // so it can show up among saved terms.
            val option = SuggestOption(term = it, type = "offer", score = 0.0)
            searchSuggestionsViewModel.addSuggestOption(option)

            findNavController().safeNavigation(
                SearchSuggestionsFragmentDirections.actionSearchSuggestionsFragmentToSearchResultsFragment(
                    term = it,
                    pharmacyId = pharmacyId
                )
            )
        }
        // Suggestions are only requested from 3 characters up. Shorter text, including an emptied
        // field, clears the current suggestions at once.
        requireView().findViewById<EditText>(R.id.editTerm)
            .addAfterTextChanged { s ->
                if (s.isNotEmpty() && s.length >= 3) {
                    // Restart the delay on each change so suggestions are fetched once typing pauses
                    runnable?.let { handler.removeCallbacks(it) }
                    runnable = Runnable {
                        // The text is read again when the delay ends, with slashes removed. The
                        // length check is repeated because the removal can shorten it: "a//"
                        // passes the 3-character trigger but becomes "a" and fetches nothing.
                        requireView().findViewById<EditText>(R.id.editTerm)?.text?.replace("/", "")
                            ?.apply {
                                if (this.isNotEmpty() && this.length > 2)
                                    searchSuggestionsViewModel.getSuggestOptions(
                                        this.toString(),
                                        isFromHome
                                    )
                            }
                    }
                    // Debounce of 2000 ms. A keystroke within that window cancels the pending
                    // fetch and starts a new 2000 ms wait.
                    runnable?.let { handler.postDelayed(it, 2000) }
                } else {
                    searchSuggestionsViewModel.clearSuggestOptions()
                }
            }
    }


}
