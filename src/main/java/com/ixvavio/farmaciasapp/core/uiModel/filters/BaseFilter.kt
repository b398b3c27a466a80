package com.ixvavio.farmaciasapp.core.uiModel.filters

import com.ixvavio.farmaciasapp.core.utils.setFiltersSelected
import java.io.Serializable

/**
 * @property isSingleSelection boolean if the filter is simple selection, that is,
 * only one of its options can be selected at a time
 * @property items list of [BaseFilterItem] that has an specific type
 * @property title string resource of the name of the filter
 */
data class BaseFilter(
    val title : Int,
    var items : MutableList<BaseFilterItem>,
    val isSingleSelection : Boolean = false
) : Serializable {

    /**
     * set true the specific [BaseFilterItem] selected
     * @param selectedFilters the selected filters
     */
    fun setFiltersSelected(selectedFilters : List<BaseFilterItem>) {
        // Works on whatever list items holds now; since items is a var, assigning a new list
        // afterwards discards the selection set here.
        items.setFiltersSelected(selectedFilters)
    }
}
