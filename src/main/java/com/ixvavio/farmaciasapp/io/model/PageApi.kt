/*
 * Groups one page response: optional components, offer, pharmacy and product, plus a required
 * page.
 */
package com.ixvavio.farmaciasapp.io.model

data class PageApi(
    val components: List<LandingPageComponent>?,
    val offer: SearchResultOffer?,
    val pharmacy: Store?,
    val product: SearchProduct?,
    val page:Page
)
