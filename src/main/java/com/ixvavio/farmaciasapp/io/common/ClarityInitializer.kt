/*
 * Starts Clarity session recording for the app under one fixed project id.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import com.microsoft.clarity.Clarity
import com.microsoft.clarity.ClarityConfig

object ClarityInitializer {

    fun init(context: Context) {
        Clarity.initialize(context, ClarityConfig("YOUR_CLARITY_PROJECT_ID"))
    }
}
