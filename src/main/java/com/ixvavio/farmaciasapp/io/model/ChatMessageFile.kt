/*
 * Describes an attached file; its id, name and url may each be null.
 */
package com.ixvavio.farmaciasapp.io.model

data class ChatMessageFile(
    val id: Long?,
    val name: String?,
    val url: Image?

)
