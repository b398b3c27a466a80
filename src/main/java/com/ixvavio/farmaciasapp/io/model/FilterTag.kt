/*
 * Flat record naming a filter, a title and one value for it.
 */
package com.ixvavio.farmaciasapp.io.model

data class FilterTag(
    val filter: String,
    val title: String,
    val value: String
)
