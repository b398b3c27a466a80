/*
 * Maps each landing-page component kind to its wire string, and such a string back to its
 * constant.
 */
package com.ixvavio.farmaciasapp.io.model

enum class LandingPageType(private val type: String) {
  BANNER_SINGLE("banner-single"),
  BANNER_SLIDER("banner-slider"),
  PHARMACIES("pharmacies"),
  CATEGORIES("categories"),
  PRODUCTS("products"),
  BUTTON_FILLED("button-filled"),
  TEXT_BLOCK("text-block"),
  BANNER_SQUARE("banner-slider-square"),
  BUTTON_OUTLINED("button-outlined"),
  BANNER_CAROUSEL("banner-carousel");

  companion object {
    /**
     * Exact, case-sensitive match; unknown strings return null.
     */
    fun from(type: String): LandingPageType? {
      return LandingPageType.values().find { it.type == type }
    }
  }
}
