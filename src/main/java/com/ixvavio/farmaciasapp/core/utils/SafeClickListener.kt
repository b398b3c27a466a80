/*
 * Ignores clicks that arrive within defaultInterval milliseconds, measured by elapsedRealtime, of
 * the last accepted click, and runs onSafeCLick for the rest.
 */
package com.ixvavio.farmaciasapp.core.utils

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private var defaultInterval: Int = 500,
    private val onSafeCLick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
