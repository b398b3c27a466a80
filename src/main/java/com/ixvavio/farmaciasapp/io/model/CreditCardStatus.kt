/*
 * A card status as an id with a title, read by Gson.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class CreditCardStatus(
    val id: Long,
    val title: String
): Serializable
