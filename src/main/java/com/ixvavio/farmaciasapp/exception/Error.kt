/*
 * Carries an API error body parsed from JSON; code and message can be rewritten after parsing.
 */
package com.ixvavio.farmaciasapp.exception

data class Error(
    var code: String? = null,
    var message: String,
    val parameter: String? = null,
    val data: ErrorData? = null,
    val date: String? = null,
    val errors: ArrayList<ErrorLegacy>? = null,
    val minimumValue: Double? = null
)
