/*
 * Defines the ordered walkthrough pages, each with title and optional subtitle string resources
 * plus a raw resource. The declaration order sets each page's position.
 */
package com.ixvavio.farmaciasapp.featureUpdate.view

import com.ixvavio.farmaciasapp.featureUpdate.R

enum class FeatureUpdateStep(val title: Int, val subtitle: Int?, val drawableId: Int) {
    STEP_ONE(R.string.title_vc_01, R.string.subtitle_vc_01, R.raw.vc_01),
    STEP_TWO(R.string.title_vc_02, R.string.subtitle_vc_02, R.raw.vc_02),
    STEP_THREE(R.string.title_vc_03, R.string.subtitle_vc_03, R.raw.vc_03)
}
