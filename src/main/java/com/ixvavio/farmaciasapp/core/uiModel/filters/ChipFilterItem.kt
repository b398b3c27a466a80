/*
 * A filter option with a title, whose itemType is always CHIP. Its type and value may be null.
 */
package com.ixvavio.farmaciasapp.core.uiModel.filters

data class ChipFilterItem(
    var title : Int,
    override var type : FilterType? = null,
    override var value : FilterValue? = null
) : BaseFilterItem() {
    override val itemType: BaseFilterType
        get() = BaseFilterType.CHIP
}
