/*
 * Shows the filters passed in through the arguments as a list in a bottom sheet, lets the user
 * edit them, and sends the outcome to the caller as a fragment result under LISTENER. newInstance
 * stores the filters, title and flag in the arguments bundle, and the lazy properties read them
 * back on first use. Each edit from the adapter is merged into the staged list, and that list is
 * written back into the arguments. Apply sends the staged list with CLEAR_FILTERS false, Clear
 * sends only CLEAR_FILTERS true, and both then dismiss the sheet.
 */
package com.ixvavio.farmaciasapp.core.dialog

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixvavio.farmaciasapp.core.R
import com.ixvavio.farmaciasapp.core.adapter.FiltersListAdapter
import com.ixvavio.farmaciasapp.core.ui.setFragmentResult
import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilter
import kotlinx.android.synthetic.main.fragment_dialog_filter.view.*
import java.io.Serializable

class FilterBottomSheet : BaseBottomSheetDialogFragment() {

    private val adapter: FiltersListAdapter by lazy { FiltersListAdapter() }

    /**
     * The cast only checks that the stored value is a list, because element types are erased, and
     * it yields null when the key is missing. Being lazy, this reference is cached, so later edits
     * change the same list object rather than replacing it.
     */
    private val stagedFilters: List<BaseFilter>? by lazy {
        arguments?.get(FILTERS_KEY) as? MutableList<BaseFilter>
    }

    private val title: String? by lazy {
        arguments?.get(TITLE_KEY) as? String
    }

    private val isFilters: Boolean? by lazy {
        arguments?.get(IS_FILTERS_KEY) as? Boolean
    }

    companion object {
        const val LISTENER = "FilterBottomSheet_Listener"
        private const val FILTERS_KEY = "INITIAL_FILTERS"
        private const val TITLE_KEY = "TITLE"
        private const val IS_FILTERS_KEY = "IS_FILTERS"

        /**
         * The keys used here must match the ones the lazy properties read, or those properties
         * resolve to null.
         */
        fun newInstance(
            initialFilters: List<BaseFilter>,
            title: String,
            isFilters: Boolean
        ): FilterBottomSheet {
            return FilterBottomSheet().apply {
                arguments = bundleOf(
                    FILTERS_KEY to initialFilters,
                    TITLE_KEY to title,
                    IS_FILTERS_KEY to isFilters
                )
            }
        }
    }

    override fun onCreateBaseView(savedInstanceState: Bundle?): Int =
        R.layout.fragment_dialog_filter

    override fun getTheme(): Int = R.style.BottomSheetTheme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        // This only registers a show listener, so the expansion takes effect when the dialog is
        // shown, not here.
        setStateExpanded()
    }

    private fun setStateExpanded() {
        dialog?.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val parent = bottomSheet?.parent as CoordinatorLayout
            val behaviour = BottomSheetBehavior.from(bottomSheet as View)
            // Using the sheet's full measured height as the peek height, together with the
            // expanded state, opens the sheet at full content height instead of the default
            // partial peek.
            behaviour.peekHeight = bottomSheet?.height!!
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            parent.parent.requestLayout()
        }
    }

    private fun setupView() {
        // If no filters were passed, the list starts empty.
        adapter.items = stagedFilters.orEmpty()
        requireView().content_rv.layoutManager = LinearLayoutManager(context)
        requireView().content_rv.adapter = adapter

        requireView().titleLabel.text = title

        // The changed filter is found with indexOf, which compares with equals. If it is not in
        // the list, the index is -1, getOrNull returns null and nothing is copied, although the
        // list is still written back below.
        adapter.onItemChanged = {
            stagedFilters?.let { stagedFilters ->
                val positionInList = stagedFilters.indexOf(it)
                stagedFilters.getOrNull(positionInList)?.items = it.items
            }
            // Write the updated filters back into the arguments
            arguments?.putSerializable(FILTERS_KEY, stagedFilters as Serializable)
        }

        requireView().bt_apply_filters.setOnClickListener {
            // The receiver gets the staged list and the flag along with CLEAR_FILTERS false under
            // the LISTENER key.
            setFragmentResult(
                this,
                LISTENER,
                bundleOf(
                    "CLEAR_FILTERS" to false,
                    "STAGED_FILTERS" to stagedFilters,
                    "IS_FILTER" to isFilters
                )
            )
            dismiss()
        }

        requireView().bt_clear_filters.setOnClickListener {
            // This result carries only CLEAR_FILTERS, so a receiver must not expect the staged
            // list or the flag here.
            setFragmentResult(this, LISTENER, bundleOf("CLEAR_FILTERS" to true))
            dismiss()
        }
    }
}
