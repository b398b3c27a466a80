/*
 * Calls hideKeyboard on the fragment, then scrolls its list so the first item sits flush at the
 * top, skipped when linearLayoutManager is null.
 */
package com.ixvavio.farmaciasapp.search.view

import com.ixvavio.farmaciasapp.core.ui.hideKeyboard

class SetupEditTermScrollAction(
    private val fragment: SearchResultsFragment
) : () -> Unit {
    override fun invoke() {
        fragment.hideKeyboard()
        fragment.linearLayoutManager?.scrollToPositionWithOffset(0, 0)
    }
}
