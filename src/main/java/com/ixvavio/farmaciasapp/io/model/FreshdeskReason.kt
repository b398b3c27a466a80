/*
 * Serializable tree of reasons; each node's nextOptions holds its child reasons and may be null.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class FreshdeskReason(
    val option: String?,
    val type: String?,
    var title: String?,
    var subTitle: String?,
    var nextOptions: List<FreshdeskReason>?,
):Serializable
