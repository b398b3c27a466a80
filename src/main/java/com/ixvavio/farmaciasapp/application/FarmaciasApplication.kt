/*
 * Sets up app-wide services when the process starts. onCreate calls each initializer in the order
 * written, passing the application context to most of them. It hands ready-made Firebase Analytics
 * and Facebook event-logger instances to their initializers, and calls the remote-config
 * initializer with no arguments. onTerminate closes the database opened by DatabaseInitializer.
 */
package com.ixvavio.farmaciasapp.application

import android.app.Application

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixvavio.farmaciasapp.io.common.AWSInitializer
import com.ixvavio.farmaciasapp.io.common.AdjustInitializer
import com.ixvavio.farmaciasapp.io.common.AppsFlyerInitializer
import com.ixvavio.farmaciasapp.io.common.DatabaseInitializer
import com.ixvavio.farmaciasapp.io.common.FacebookAnalyticsInitializer
import com.ixvavio.farmaciasapp.io.common.FirebaseAnalyticsInitializer
import com.ixvavio.farmaciasapp.io.common.PlacesApi
import com.ixvavio.farmaciasapp.io.common.ReferrerInitializer
import com.ixvavio.farmaciasapp.io.common.RemoteConfigInitializer
import com.ixvavio.farmaciasapp.io.common.RetrofitInitializer

open class FarmaciasApplication : Application() {
        override fun onCreate() {
        super.onCreate()
        // The application context is passed rather than this, so initializers hold a context that
        // lives as long as the process.
        RetrofitInitializer.init(applicationContext)
        DatabaseInitializer.init(applicationContext)
        PlacesApi.init(applicationContext)
        FirebaseAnalyticsInitializer.init(
            FirebaseAnalytics.getInstance(applicationContext)
        )
        FacebookAnalyticsInitializer.init(
            AppEventsLogger.newLogger(applicationContext)
        )
        AppsFlyerInitializer.init(applicationContext)
        AdjustInitializer.init(applicationContext)
        ReferrerInitializer.init(applicationContext)
        AWSInitializer.init(applicationContext)
        RemoteConfigInitializer.init()
    }

    override fun onTerminate() {
        super.onTerminate()
        // Releases what DatabaseInitializer.init opened in onCreate; super runs first.
        DatabaseInitializer.close()
    }
}
