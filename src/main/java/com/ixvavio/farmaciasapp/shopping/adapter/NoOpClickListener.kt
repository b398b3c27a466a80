/*
 * Shared click listener that swallows clicks without doing anything.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // ignore click
    }
}
