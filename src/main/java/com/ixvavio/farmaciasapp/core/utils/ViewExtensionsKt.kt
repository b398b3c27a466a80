/*
 * Installs the callback wrapped in SafeClickListener, replacing any earlier click listener.
 */
package com.ixvavio.farmaciasapp.core.utils

import android.view.View

fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener { onSafeClick(it) }
    setOnClickListener(safeClickListener)
}
