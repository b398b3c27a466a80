/*
 * Keeps a single FirebaseAnalytics instance for the app, and reading firebaseAnalytics before init
 * throws because the property is lateinit.
 */
package com.ixvavio.farmaciasapp.io.common

import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseAnalyticsInitializer {

    lateinit var firebaseAnalytics: FirebaseAnalytics

    fun init(firebaseAnalytics: FirebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics
    }

}
