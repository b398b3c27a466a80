/*
 * Pairs a title with its body text; neither value is nullable.
 */
package com.ixvavio.farmaciasapp.io.model

data class TextBlock (
    val title: String,
    val text: String
    )
