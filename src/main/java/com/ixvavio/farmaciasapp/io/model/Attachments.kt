/*
 * Attachment record whose id and URL are both nullable and default to null.
 */
package com.ixvavio.farmaciasapp.io.model

data class Attachments(
    val id: String? = null,
    val attachmentUrl: String? = null
)
