/*
 * Nullable id and email, with a mail-marketing flag that defaults to false.
 */
package com.ixvavio.farmaciasapp.io.model

data class UserLinx(
    val id: String?,
    val email: String?,
    val allowMailMarketing: Boolean? = false
)
