/*
 * Starts the Adjust SDK with a fixed app token in its sandbox environment.
 */
package com.ixvavio.farmaciasapp.io.common

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig

object AdjustInitializer {

    fun init(context: Context) {
        Adjust.onCreate(AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_SANDBOX))
    }
}
