/*
 * Marks an item's kind: CHIP for ChipFilterItem and ORDER_BY for OrderByFilterItem.
 */
package com.ixvavio.farmaciasapp.core.uiModel.filters

enum class BaseFilterType {
    CHIP,
    ORDER_BY
}
