/*
 * One entry of an error body's errors list, with a numeric code.
 */
package com.ixvavio.farmaciasapp.exception

data class ErrorLegacy(
    val code: Int?,
    val parameter: String,
    val message: String
)
