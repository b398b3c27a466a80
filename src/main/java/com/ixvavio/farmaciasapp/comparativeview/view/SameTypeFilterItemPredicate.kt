/*
 * Tests whether a filter item has the same type as the captured item; the captured item itself
 * also matches.
 */
package com.ixvavio.farmaciasapp.comparativeview.view

import com.ixvavio.farmaciasapp.core.uiModel.filters.BaseFilterItem

private class SameTypeFilterItemPredicate(
  private val safeBaseFilterItem: BaseFilterItem,
) : (BaseFilterItem) -> Boolean {
  override fun invoke(it: BaseFilterItem): Boolean {
    return it.type == this.safeBaseFilterItem.type
  }
}
