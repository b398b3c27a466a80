/*
 * Coupon with a required code and id, neither of them nullable.
 */
package com.ixvavio.farmaciasapp.io.model

data class Coupon(
    val code: String,
    val id: String
)
