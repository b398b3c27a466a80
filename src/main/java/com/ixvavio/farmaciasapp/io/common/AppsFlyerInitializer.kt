/*
 * Sets up the shared AppsFlyer instance with no conversion listener and starts it; appsFlyer
 * exists only after init.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import com.appsflyer.AppsFlyerLib

object AppsFlyerInitializer {

    lateinit var appsFlyer: AppsFlyerLib

    fun init(context: Context) {
        appsFlyer = AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, context)
        appsFlyer.start(context)
    }
}
