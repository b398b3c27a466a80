// A plain stand-in for Microsoft Clarity (session recording), because its SDK is not served.
// Nothing is recorded or sent; initialize only reports that it started.
package com.microsoft.clarity

import android.content.Context

class ClarityConfig(val projectId: String)

object Clarity {
    @JvmStatic
    fun initialize(context: Context, config: ClarityConfig): Boolean = true
}
