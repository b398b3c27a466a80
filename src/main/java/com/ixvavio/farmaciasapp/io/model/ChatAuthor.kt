/*
 * Holds an author's name, typed nullable so it may be absent.
 */
package com.ixvavio.farmaciasapp.io.model

data class ChatAuthor(
    val name: String?
)
