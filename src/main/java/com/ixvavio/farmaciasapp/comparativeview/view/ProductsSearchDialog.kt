/*
 * A bottom sheet where the user searches for a product to compare and hands the chosen
 * FavoriteItem back to the caller. Observers on two view models are registered in onCreate. They
 * switch between a list of recent "offer" terms and a result list, with its labels and an
 * empty-state layout. Typing, submitting or picking a suggestion feeds the term into both view
 * models. A click on a result stores it and enables the confirm button, which posts the item as a
 * fragment result and dismisses the sheet.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.actions.Actions
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.comparativeview.view.adapter.ProductSearchAdapter
import com.ixvavio.farmaciasapp.comparativeview.viewModel.ComparativeViewViewModel
import com.ixvavio.farmaciasapp.core.dialog.BaseBottomSheetDialogFragment
import com.ixvavio.farmaciasapp.core.ui.EditText
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.core.ui.PrimaryButton
import com.ixvavio.farmaciasapp.core.ui.addAfterTextChanged
import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.io.model.FavoriteItem
import com.ixvavio.farmaciasapp.io.model.SearchTerm
import com.ixvavio.farmaciasapp.io.model.SuggestOption
import com.ixvavio.farmaciasapp.io.model.User
import com.ixvavio.farmaciasapp.io.repository.AnalyticsRepositoryImpl
import com.ixvavio.farmaciasapp.search.adapter.SearchSuggestionsAdapter
import com.ixvavio.farmaciasapp.search.viewModel.SearchSuggestionsViewModel

class ProductsSearchDialog: BaseBottomSheetDialogFragment(), SearchSuggestionsAdapter.AdapterListener {

    private val searchSuggestionsViewModel: SearchSuggestionsViewModel by viewModels()
    private val comparativeViewViewModel: ComparativeViewViewModel by viewModels()

    /**
     * The bound reference sends each clicked row to this fragment, which stores it as the pending
     * selection.
     */
    private val productsSearchAdapter = ProductSearchAdapter(::onItemClickListener)
    private val suggestionsAdapter = SearchSuggestionsAdapter(this)
    /**
     * Null until a result row is clicked, and reset to null whenever a new result list arrives; it
     * is sent as is in the result bundle.
     */
    private var itemComparative: FavoriteItem? = null

    companion object {
        /**
         * Bundle key for the selected item; the caller reads it from the result posted under
         * LISTENER.
         */
        const val ITEM_COMPARATIVE_VIEW = "itemComparativeView"
        const val LISTENER = "productsSearchDialogListener"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are tied to the fragment's lifecycle, not the view's, so they are registered
        // once per fragment. They are delivered only once the fragment is started, after
        // onViewCreated, which lets them call requireView.
        setupViewModel()
    }

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int {
        return R.layout.fragment_products_search_dialog
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetThemeWhite
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupItemAdapter()
        setupEditTerm()
        setupButtons()
        // Asks for recent search terms limited to items; the list comes back through the
        // searchTerms observer.
        searchSuggestionsViewModel.getSearchTerms(isOnlyItems = true)
        // Reads the current user once for the first layout; the user observer keeps the flag
        // current afterwards.
        suggestionsAdapter.isUserLogged = searchSuggestionsViewModel.state.user.value != null

        // The login prompt inside the suggestions list logs an analytics event before opening
        // sign-in.
        suggestionsAdapter.feedbackLoginClickListener = {
            searchSuggestionsViewModel.sendFirebaseNoPayloadEvent(AnalyticsRepositoryImpl.FirebaseSearchInternalEvents.CTA_LOGIN_SEARCH.key)
            startActivity(Actions.openSignIn(requireContext()))
        }
    }

    private fun setupViewModel() {
        comparativeViewViewModel.state.loading.observe(this, loadingObserver(this, R.id.loading_view))
        comparativeViewViewModel.state.exception.observe(this, errorObserver(this))
        // Only terms of type "offer" are shown. A null response changes nothing, and an empty
        // filtered list hides both the suggestion list and the confirm button.
        searchSuggestionsViewModel.state.searchTerms.observe(this) { response: List<SearchTerm>? ->
            response?.filter { it.type == "offer" }?.apply {
                suggestionsAdapter.searchTerms = this
                requireView().findViewById<RecyclerView>(R.id.rvSuggestionsListComparative).isInvisible = this.isEmpty()
                requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).isInvisible = this.isEmpty()
            }
        }

        // Results are applied only while the search field has text, so the screen stays in the
        // suggestions state if the field is empty. For example, 3 results show the list and the
        // button, hide the empty-state layout and format the count label with "3". An empty list
        // does the reverse and shows the no-results text.
        comparativeViewViewModel.state.comparativeViewListAutoComplete.observe(this) { comparativeViewListAutoComplete  ->
            if (requireView().findViewById<EditText>(R.id.editComparativeSearch).text.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rvSuggestionsListComparative).isInvisible = true
                requireView().findViewById<Label>(R.id.labelResultSearch).isVisible = true
                requireView().findViewById<Label>(R.id.labelNumberSearchResults).isVisible  = true
                requireView().findViewById<RecyclerView>(R.id.rvComparativeProduct).isInvisible = comparativeViewListAutoComplete.isEmpty()
                requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).isInvisible = comparativeViewListAutoComplete.isEmpty()
                requireView().findViewById<ConstraintLayout>(R.id.constraintHasNoList).isInvisible = comparativeViewListAutoComplete.isNotEmpty()
                productsSearchAdapter.items = comparativeViewListAutoComplete
                // The new list has no selection yet, so the confirm button waits for a click again.
                itemComparative = null
                requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).isEnabled = false

                requireView().findViewById<Label>(R.id.labelNumberSearchResults).text = if (comparativeViewListAutoComplete.any()){
                    getString(R.string.label_number_results_comparative, comparativeViewListAutoComplete.size.toString())
                }else{
                    getString(R.string.label_no_results_found)
                }
            }
        }

        // Each new term is echoed into the field and title. The screen is reset to the suggestions
        // state, with results, labels and empty-state hidden, until the next result list arrives.
        comparativeViewViewModel.state.term.observe(this) { term ->
            requireView().findViewById<Label>(R.id.labelResultSearch).text = getString(R.string.label_search_result, term)
            requireView().findViewById<EditText>(R.id.editComparativeSearch).setText(term)
            // The suggestion list is hidden when the term is empty.
            requireView().findViewById<RecyclerView>(R.id.rvSuggestionsListComparative).isInvisible = term.isEmpty()
            requireView().findViewById<RecyclerView>(R.id.rvComparativeProduct).isInvisible = true
            requireView().findViewById<Label>(R.id.labelNumberSearchResults).isInvisible = true
            requireView().findViewById<Label>(R.id.labelResultSearch).isInvisible = true
            requireView().findViewById<ConstraintLayout>(R.id.constraintHasNoList).isInvisible = true
        }

        searchSuggestionsViewModel.state.suggestOptions.observe(this) { response: List<SuggestOption>? ->
            suggestionsAdapter.suggestOptions = response
        }

        searchSuggestionsViewModel.state.user.observe(this) { response: User? ->
            suggestionsAdapter.isUserLogged = response != null
        }
    }

    private fun setupItemAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rvComparativeProduct).adapter = productsSearchAdapter
        requireView().findViewById<RecyclerView>(R.id.rvSuggestionsListComparative).adapter = suggestionsAdapter
    }

    /**
     * Kept public because it is handed to the adapter as a function reference. Any click enables
     * confirmation.
     */
    fun onItemClickListener(itemProduct: FavoriteItem) {
        requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).isEnabled = true
        itemComparative = itemProduct
    }

    private fun setupEditTerm(){
        requireView().findViewById<EditText>(R.id.editComparativeSearch).addAfterTextChanged { term ->
            if (term.length >= 3) {
                comparativeViewViewModel.onChangeTerm(term)
                searchSuggestionsViewModel.getSuggestOptions(search = term, isOnlyItems = true)
            }
        }
        // Submitting runs the full product search and closes the keyboard; the result list arrives
        // through the autocomplete observer.
        requireView().findViewById<EditText>(R.id.editComparativeSearch).searchListener = { terminachones ->
            comparativeViewViewModel.getAutoCompleteComparative(search = terminachones)
            hideKeyboard()
        }
        // Clearing the field returns to the suggestions view and hides the results, labels and
        // empty-state layout.
        requireView().findViewById<EditText>(R.id.editComparativeSearch).clearListener = {
            requireView().findViewById<RecyclerView>(R.id.rvComparativeProduct).isInvisible = true
            requireView().findViewById<Label>(R.id.labelResultSearch).isInvisible = true
            requireView().findViewById<Label>(R.id.labelNumberSearchResults).isInvisible = true
            requireView().findViewById<RecyclerView>(R.id.rvSuggestionsListComparative).isVisible = true
            requireView().findViewById<ConstraintLayout>(R.id.constraintHasNoList).isInvisible = true
        }
    }

    private fun setupButtons() {
        requireView().findViewById<PrimaryButton>(R.id.buttonCheckOffers).setOnClickListener {
            // Saves the typed text as a suggest option of type "offer", the type the searchTerms
            // observer keeps, so it can reappear as a recent term.
            searchSuggestionsViewModel.addSuggestOption(SuggestOption(requireView().findViewById<EditText>(R.id.editComparativeSearch).text, "offer", 0.0))
            // The caller receives the item last clicked under ITEM_COMPARATIVE_VIEW, and the sheet
            // then closes.
            setFragmentResult(this, LISTENER, bundleOf(ITEM_COMPARATIVE_VIEW to itemComparative))
            dismiss()
        }
    }

    /**
     * Choosing a recent term follows the same path as submitting it from the field.
     */
    override fun onSearchTermSelected(searchTerm: SearchTerm) {
        getItemSelected(searchTerm.term)
        hideKeyboard()
    }

    /**
     * A chosen suggestion is stored as a recent option before the search runs.
     */
    override fun onSuggestOptionSelected(suggestOption: SuggestOption) {
        searchSuggestionsViewModel.addSuggestOption(suggestOption)
        getItemSelected(suggestOption.term)
        hideKeyboard()
    }

    /**
     * Deletion is limited to items, matching how the terms were loaded.
     */
    override fun onSearchTermDelete(searchTerm: SearchTerm) {
        searchSuggestionsViewModel.deleteSuggestOption(searchTerm, isOnlyItems = true)
    }

    /**
     * The term is set first so its observer fills the field; the results observer only updates the
     * screen while the field has text.
     */
    private fun getItemSelected(searchTerm: String){
        comparativeViewViewModel.onChangeTerm(searchTerm)
        comparativeViewViewModel.getAutoCompleteComparative(searchTerm)
    }

    private fun hideKeyboard() {
        // Hides the soft keyboard for this fragment's window.
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
