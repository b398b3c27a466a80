/*
 * Predicate that matches any filter item whose type equals the type of the item it was built with.
 */
package com.ixvavio.farmaciasapp.search.view

import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem

class OrdersClickedFilterMatcher(
    private val safeBaseFilterItem: BaseFilterItem
) : (BaseFilterItem) -> Boolean {
    override fun invoke(filterItem: BaseFilterItem) =
        filterItem.type == safeBaseFilterItem.type
}
