/*
 * Pairs a landing page type with the component data that goes with it.
 */
package com.ixvavio.farmaciasapp.core.adapter

import com.ixvavio.farmaciasapp.io.model.LandingPageComponent
import com.ixvavio.farmaciasapp.io.model.LandingPageType

data class LandingPageItem(
    val type: LandingPageType,
    val component: LandingPageComponent
)
