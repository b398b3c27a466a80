/*
 * Conversation entry whose fields are all optional: name, raw and formatted reply, type, creation
 * date and attachments.
 */
package com.ixvavio.farmaciasapp.io.model

import java.util.Date

data class Conversation(
    val name: String ?=null,
    val reply : String ?=null,
    val replyFormatted: String ?=null,
    val type : String ?= null,
    val createdAt: Date ?=null,
    val attachments : List<Attachments>?=null
)
