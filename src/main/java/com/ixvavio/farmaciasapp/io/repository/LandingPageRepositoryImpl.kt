/*
 * Fetches landing pages through the Repository base's http wrapper and prunes their components
 * before returning them. Both methods apply the same filter. A section survives if it is
 * BANNER_SLIDER with a non-empty banners list, BANNER_SIMPLE_CONTAINER with a non-empty
 * bannerSimple list, OFFER_GROUP, or one of ten listed types. Any other value that
 * LandingPageType.from yields is dropped, and filter keeps the surviving sections in their
 * original order.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.LandingPageService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.LandingPage
import com.ixvavio.farmaciasapp.io.model.LandingPageType
import com.ixvavio.farmaciasapp.io.model.LandingPageType.BANNER_SLIM
import com.ixvavio.farmaciasapp.io.model.LandingPageType.BANNER_WELCOME_COVER
import com.ixvavio.farmaciasapp.io.model.LandingPageType.BRAND_GROUP
import com.ixvavio.farmaciasapp.io.model.LandingPageType.CATALOG_PRODUCT
import com.ixvavio.farmaciasapp.io.model.LandingPageType.DEPARTMENT_GROUP
import com.ixvavio.farmaciasapp.io.model.LandingPageType.MOSAIC_2_SQUARES
import com.ixvavio.farmaciasapp.io.model.LandingPageType.MOSAIC_3_SQUARES
import com.ixvavio.farmaciasapp.io.model.LandingPageType.MOSAIC_4_SQUARES
import com.ixvavio.farmaciasapp.io.model.LandingPageType.PHARMACY_GROUP
import com.ixvavio.farmaciasapp.io.model.LandingPageType.TEXT_BLOCK

/**
 * The verifier goes to the Repository base class, which supplies the http helper used by both
 * methods.
 */
class LandingPageRepositoryImpl(apiVerifier: ApiVerifier, private val landingPageService: LandingPageService) :
    Repository(apiVerifier), LandingPageRepository {

    /**
     * If http yields null or the response has no landingPage, the safe-call chain returns null and
     * the filter does not run.
     */
    override suspend fun getLandingPageData(): LandingPage? =
        http { landingPageService.getLandingPageData() }?.landingPage?.let {
            // The nested copy replaces only page.components, so every other field of the landing
            // page and its page is kept. For example, sections [BANNER_SLIDER with banners = [],
            // OFFER_GROUP, TEXT_BLOCK, BANNER_SIMPLE_CONTAINER with bannerSimple = null] reduce to
            // [OFFER_GROUP, TEXT_BLOCK].
            it.copy(
                page = it.page.copy(
                    // Keep only known component types; banner containers must have banners
                    components = it.page.components.filter { section ->
                        (LandingPageType.from(section.type) == LandingPageType.BANNER_SLIDER && !section.banners.isNullOrEmpty()) ||
                                (LandingPageType.from(section.type) == LandingPageType.OFFER_GROUP) ||
                                (LandingPageType.from(section.type) == LandingPageType.BANNER_SIMPLE_CONTAINER && !section.bannerSimple.isNullOrEmpty()) ||
                                LandingPageType.from(section.type) in listOf(
                            BRAND_GROUP,
                            CATALOG_PRODUCT,
                            PHARMACY_GROUP,
                            BANNER_WELCOME_COVER,
                            DEPARTMENT_GROUP,
                            BANNER_SLIM, MOSAIC_2_SQUARES, MOSAIC_3_SQUARES, MOSAIC_4_SQUARES,
                            TEXT_BLOCK
                        )
                    }
                )
            )
        }

    /**
     * Same null handling and component filter as getLandingPageData, but for the page with the
     * given id. A change to the allowed types here needs the same change there, or the two screens
     * will show different sections.
     */
    override suspend fun getLandingPageById(id: Long): LandingPage? =
        http { landingPageService.getLandingPageById(id) }?.landingPage?.let {
            // Example: sections [MOSAIC_3_SQUARES, BANNER_SLIDER with two banners] pass unchanged,
            // because both conditions hold.
            it.copy(
                page = it.page.copy(
                    // Keep only known component types; banner containers must have banners
                    components = it.page.components.filter { section ->
                        (LandingPageType.from(section.type) == LandingPageType.BANNER_SLIDER && !section.banners.isNullOrEmpty()) ||
                                (LandingPageType.from(section.type) == LandingPageType.OFFER_GROUP) ||
                                (LandingPageType.from(section.type) == LandingPageType.BANNER_SIMPLE_CONTAINER && !section.bannerSimple.isNullOrEmpty()) ||
                                LandingPageType.from(section.type) in listOf(
                            BRAND_GROUP,
                            CATALOG_PRODUCT,
                            PHARMACY_GROUP,
                            BANNER_WELCOME_COVER,
                            DEPARTMENT_GROUP,
                            BANNER_SLIM, MOSAIC_2_SQUARES, MOSAIC_3_SQUARES, MOSAIC_4_SQUARES,
                            TEXT_BLOCK
                        )
                    }
                )
            )
        }
}
