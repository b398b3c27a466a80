/*
 * A sort option with a title and a drawable icon resource, whose itemType is always ORDER_BY.
 */
package com.ixvavio.farmaciasapp.core.uiModel.filters

data class OrderByFilterItem(
    var title : Int,
    var icon : Int,
    override var type: FilterType? = null,
    override var value: FilterValue? = null
) : BaseFilterItem() {
    override val itemType: BaseFilterType
        get() = BaseFilterType.ORDER_BY

}
