/*
 * Holds one phone entry: a numeric id plus the Phone it refers to.
 */
package com.ixvavio.farmaciasapp.io.model

data class UserPhone(
    val id: Long,
    val phone: Phone
)
