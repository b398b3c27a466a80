/*
 * One choice within a filter; selected and originalSelected are mutable, unlike the other fields.
 */
package com.ixvavio.farmaciasapp.io.model

data class FilterOption(
    val value: String,
    val title: String,
    val count: Long,
    var selected: Boolean,
    var originalSelected: Boolean
)
