/*
 * Minimal pair of an id and a title for a group.
 */
package com.ixvavio.farmaciasapp.io.model

data class Group(
    val id: Long,
    val title: String
)
