/*
 * Declares suspend lookups for landing page content, either the default page or one by id, plus a
 * factory that wires the remote verifier and landing page service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.LandingPage

interface LandingPageRepository {
    suspend fun getLandingPageData(): LandingPage?
    suspend fun getLandingPageById(id: Long): LandingPage?

    companion object {
        fun create(): LandingPageRepositoryImpl {
            return LandingPageRepositoryImpl(RemoteApiVerifier, RetrofitInitializer.landingPageService())
        }
    }
}
