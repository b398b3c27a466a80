/*
 * A card provider with an id, a title and an image string, read by Gson.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class CreditCardProvider(
    val id: Long,
    val title: String,
    val image: String
): Serializable
