/*
 * Describes a page by type and slug, with an optional title and SmartAction.
 */
package com.ixvavio.farmaciasapp.io.model

data class Page(
    val action: SmartAction?,
    val type: String,
    val slug: String,
    val title: String?
)
