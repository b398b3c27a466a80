/*
 * Holds one AppEventsLogger for the whole app, and init must run before facebookLogger is read or
 * the read throws.
 */
package com.ixvavio.farmaciasapp.io.common

import com.facebook.appevents.AppEventsLogger

object FacebookAnalyticsInitializer {

    lateinit var facebookLogger: AppEventsLogger

    fun init(facebookLogger: AppEventsLogger) {
        this.facebookLogger = facebookLogger
    }

}
