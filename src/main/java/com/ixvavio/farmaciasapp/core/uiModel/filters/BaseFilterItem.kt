package com.ixvavio.farmaciasapp.core.uiModel.filters

import java.io.Serializable

/**
 * Subclasses call BaseFilterItem() with no arguments, so isSelected always starts false and is set
 * afterwards.
 */
abstract class BaseFilterItem(
    var isSelected: Boolean = false,
    open var type: FilterType? = null,
    open var value: FilterValue? = null
) : Serializable{

    /**
     * returns the kind of filter item
     * @return the kind of filter item
     */
    abstract val itemType : BaseFilterType

}
