/*
 * Wraps a single boolean success flag as a serializable value.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class Success(
    val success: Boolean
): Serializable
