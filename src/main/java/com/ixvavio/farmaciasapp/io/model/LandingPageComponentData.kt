/*
 * Models one item of a landing-page component; icon is its only non-nullable field.
 */
package com.ixvavio.farmaciasapp.io.model

data class LandingPageComponentData(
    val title: String?,
    val action: SmartAction?,
    val images: LandingPageComponentImage?,
    val icon: String,
    val offer: SearchResultOffer?,
    val pharmacy: Store?,
    val product: SearchProduct?
)
