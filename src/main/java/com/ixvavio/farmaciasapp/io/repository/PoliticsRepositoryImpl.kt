/*
 * Fetches one policy page by matching an integer against PoliticType ordinals and calling the
 * matching PoliticsService endpoint, wrapped in the base Repository's http helper.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.api.PoliticsService
import com.ixvavio.farmaciasapp.io.common.ApiVerifier
import com.ixvavio.farmaciasapp.io.common.Repository
import com.ixvavio.farmaciasapp.io.model.Politic
import com.ixvavio.farmaciasapp.io.model.PoliticType

class PoliticsRepositoryImpl(apiVerifier: ApiVerifier, private val politicsService: PoliticsService) : Repository(apiVerifier), PoliticsRepository {
    /**
     * Matching is by ordinal, so callers must pass a value that follows PoliticType's declaration
     * order; an integer that matches no listed constant returns null without calling the service.
     */
    override suspend fun getPolitic(politicType: Int): Politic? = when (politicType) {
        PoliticType.PRIVACY_POLICY.ordinal -> { http { politicsService.getPrivacyPolicy() } }
        PoliticType.TERM_OF_USER.ordinal -> { http { politicsService.getTermsOfUse() } }
        PoliticType.EXCHANGE_RETURN.ordinal -> { http { politicsService.getExchangeReturnPolicy() } }
        PoliticType.COMMON_QUESTIONS.ordinal -> { http { politicsService.getCommonQuestions() } }
        PoliticType.SUMMARY.ordinal -> { http { politicsService.getSummary() } }
        PoliticType.ABOUT_US.ordinal -> { http { politicsService.getAboutUs() } }
        else -> { null }
    }
}
