/*
 * Describes a payment choice with an id, title, optional icon and description; implements
 * java.io.Serializable.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class PaymentMethod(
    val id: Int,
    val title: String,
    val icon: Icon?,
    val description: String? = null
) : Serializable
