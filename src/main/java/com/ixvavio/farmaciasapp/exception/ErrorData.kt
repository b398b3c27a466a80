/*
 * Carries an optional stock value nested in an error body's data field.
 */
package com.ixvavio.farmaciasapp.exception

data class ErrorData(var stock: String? = null)
