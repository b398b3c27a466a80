/*
 * Filter categories, each holding a lowercase string key in type.
 */
package com.ixvavio.farmaciasapp.core.uiModel.filters

enum class FilterType(val type : String) {
    ORDER("order"),
    SHIPPING("shipping"),
    RATE("rate")
}
