/*
 * Comparison view record, Serializable, with nullable fields pairing product ids with their
 * detailed favorite items.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class ComparativeView (
    var title: String? = null,
    val id: String?=null,
    val products: List<Long>?=null,
    var productsDetail:List<FavoriteItem>?=null,
    val name: String?=null
    ):Serializable
