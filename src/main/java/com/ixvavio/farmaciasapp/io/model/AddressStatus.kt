/*
 * Id and title pair, Serializable so it can pass through Java serialization.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class AddressStatus(
    val id: Long,
    val title: String
) : Serializable
