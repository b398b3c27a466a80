/*
 * Holds one support chat ticket as Gson builds it from JSON. The SerializedName annotations map
 * snake_case keys such as created_at onto camelCase properties, and nested objects like status,
 * priority and order decode into their own model classes.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every property is nullable with a null default, so a key missing from the JSON leaves that field
 * null.
 */
data class ChatTicket(
    val id: Long? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val icon: Icon? = null,
    @SerializedName("ref_id") val refId: String? = null,
    val token: String? = null,
    val name: String? = null,
    val email: String? = null,
    @SerializedName("created_at") val createdAt: Date? = null,
    @SerializedName("last_message_at") val lastMessageAt: Date? = null,
    @SerializedName("unread_messages") val unreadMessages: Int? = null,
    @SerializedName("user_unread_messages") val userUnreadMessages: Int? = null,
    val status: ChatTicketStatus? = null,
    val priority: ChatTicketPriority? = null,
    val subject: ChatSubject? = null,
    val type: ChatTicketType? = null,
    @SerializedName("first_message_id") val firstMessageId: Long? = null,
    val order: Order? = null,
    @SerializedName("profile_picture") val profilePicture: Image? = null,
    @SerializedName("header_title") val headerTitle: String? = null,
    @SerializedName("header_subtitle") val headerSubtitle: String? = null
)
