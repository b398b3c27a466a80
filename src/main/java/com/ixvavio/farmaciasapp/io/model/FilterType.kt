/*
 * Enum of the known filter kinds, each tied to its raw string.
 */
package com.ixvavio.farmaciasapp.io.model

enum class FilterType(private val type: String) {
    ARRAY("array"),
    RANGE_ARRAY("range_array");

    companion object {
        /**
         * Exact, case-sensitive match: "range_array" gives RANGE_ARRAY, and any other string gives
         * null.
         */
        fun from(type: String): FilterType? = FilterType.values().find { it.type == type }
    }
}
