/*
 * Customer contact data, where document and phone are nullable and name and email are declared
 * non-null.
 */
package com.ixvavio.farmaciasapp.io.model

data class Customer(
    val name: String,
    val email: String,
    val document: String?,
    val phone: String?
)
