/*
 * Models one landing-page component: a type string plus optional texts, action, offers and data
 * items.
 */
package com.ixvavio.farmaciasapp.io.model

data class LandingPageComponent(
    val type: String,
    val title: String?,
    val text: String?,
    val subtitle: String?,
    val params: String?,
    val action: SmartAction?,
    val offers: List<SearchOffer>?,
    val data: List<LandingPageComponentData>?
)
