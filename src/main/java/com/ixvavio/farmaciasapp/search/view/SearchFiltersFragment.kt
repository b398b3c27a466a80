/*
 * Shows the search filter options held in the activity-scoped SearchViewModel and lets the user
 * apply them, clear them or back out. Each searchFilter emission first copies every option's
 * selected flag into originalSelected, then passes the list to the adapter, and finally shows or
 * hides the clean button. The back listener copies those saved flags back into selected. The
 * select and clean buttons hand the same shared option objects to the view model and close the
 * screen from its callback.
 */
package com.ixvavio.farmaciasapp.search.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixvavio.farmaciasapp.core.ui.errorObserver
import com.ixvavio.farmaciasapp.core.ui.finish
import com.ixvavio.farmaciasapp.core.ui.loadingObserver
import com.ixvavio.farmaciasapp.core.ui.setupActionBar
import com.ixvavio.farmaciasapp.io.model.SearchFilter
import com.ixvavio.farmaciasapp.search.R
import com.ixvavio.farmaciasapp.search.viewModel.SearchViewModel
import com.ixvavio.farmaciasapp.search.adapter.SearchFiltersAdapter

import kotlinx.android.synthetic.main.fragment_search_filters.view.*

class SearchFiltersFragment: Fragment() {

    // The adapter is created with the fragment rather than the view, and it receives its list only
    // from the searchFilter observer.
    private val adapter = SearchFiltersAdapter()
    // The view model is obtained with the activity as owner, so it is the same instance the
    // activity's other fragments get.
    private lateinit var searchViewModel: SearchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(
            titleRes = R.string.label_filters,
            backListener = {
                // Going back discards selections that were not applied
                searchViewModel.state.searchFilter?.value?.filters?.forEach {
                    it.options?.forEach {
                        it.selected = it.originalSelected
                    }
                }
            }
        )

        setupListFilters()
        setupButtonSelect()
        setupButtonClean()
    }

    // Inside this with block, adapter resolves to the RecyclerView property, so the fragment's
    // field needs the qualified this@ reference.
    private fun setupListFilters() = with(requireView().listFilters) {
        layoutManager = LinearLayoutManager(this@SearchFiltersFragment.context)
        adapter = this@SearchFiltersFragment.adapter
    }

    private fun setupViewModel() {
        activity?.let {
            searchViewModel = ViewModelProviders.of(it).get(SearchViewModel::class.java)
        }

        // The observers are registered in onCreate, but LiveData delivers only once the fragment
        // is started, which comes after onViewCreated, so requireView inside the observer finds
        // the view.
        with(searchViewModel) {
            state.loading.observe(this@SearchFiltersFragment, loadingObserver(R.id.loading_view))
            state.exception.observe(this@SearchFiltersFragment, errorObserver())
            state.searchFilter.observe(this@SearchFiltersFragment, searchFilterObserver())
        }
    }

    private fun searchFilterObserver() =
        object: Observer<SearchFilter?> {
            override fun onChanged(filter: SearchFilter?) {
                // Remember the current selection so it can be restored on back
                filter?.filters?.forEach {
                    it.options?.forEach {
                        it.originalSelected = it.selected
                    }
                }
                adapter.filters = filter?.filters
                // If the filter or its appliedFilters is null, the elvis return leaves the clean
                // button's visibility unchanged; an empty list hides the button and a non-empty
                // one shows it.
                if(filter?.appliedFilters?.isEmpty()?: return) requireView().buttonClean.visibility = View.GONE
                else requireView().buttonClean.visibility = View.VISIBLE
            }
        }

    private fun setupButtonSelect() = requireView().buttonSelect.setOnClickListener { buttonSelectOnClickListener() }

    private fun buttonSelectOnClickListener() {
        // If no filter list has arrived yet, the click does nothing.
        val filters = adapter.filters ?: return
        searchViewModel.clearTags = true
        searchViewModel.applyFilters(filters) { finish() }
    }

    private fun setupButtonClean() = requireView().buttonClean.setOnClickListener {
        // The options are the same objects the adapter holds, so clearing them here also unchecks
        // what the list displays.
        searchViewModel.state.searchFilter?.value?.filters?.forEach {
            it.options?.forEach {
                it.selected = false
            }
        }
        searchViewModel.clearTags = true
        searchViewModel.cleanSelectedFilters { finish() }
    }
}
