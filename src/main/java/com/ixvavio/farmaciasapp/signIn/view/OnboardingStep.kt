/*
 * Defines three onboarding pages in declaration order. Each page pairs a title string resource and
 * an optional subtitle string resource with a raw resource.
 */
package com.ixvavio.farmaciasapp.signIn.view

import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.ixvavio.farmaciasapp.signIn.R

enum class OnboardingStep(
    @StringRes val title: Int,
    @StringRes val subtitle: Int?,
    @RawRes val drawableId: Int
) {
    /**
     * Only STEP_ONE has a null subtitle, so any code reading subtitle must handle null.
     */
    STEP_ONE(
        title = R.string.label_products_near_to_you,
        subtitle = null,
        drawableId = R.raw.near_to_you
    ),
    STEP_TWO(
        title = R.string.label_compare_price,
        subtitle = R.string.label_best_offers,
        drawableId = R.raw.compare
    ),
    STEP_THREE(
        title = R.string.label_offers_in_region,
        subtitle = R.string.label_find_best_offers,
        drawableId = R.raw.location)
}
