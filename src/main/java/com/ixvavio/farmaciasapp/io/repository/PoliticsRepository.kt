/*
 * Declares the politics lookup and a factory wiring its implementation to RemoteApiVerifier and
 * the Retrofit content service.
 */
package com.ixvavio.farmaciasapp.io.repository

import com.ixvavio.farmaciasapp.io.common.RemoteApiVerifier
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer
import com.ixvavio.farmaciasapp.io.model.Politic

interface PoliticsRepository {
    companion object {
        /**
         * Each call builds a new implementation instance.
         */
        fun create() = PoliticsRepositoryImpl(RemoteApiVerifier, RetrofitInitializer.contentService())
    }

    suspend fun getPolitic(politicType: Int): Politic?
}
