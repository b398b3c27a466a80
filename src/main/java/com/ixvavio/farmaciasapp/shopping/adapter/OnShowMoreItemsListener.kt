/*
 * Declares a single callback that reports a boolean enabled state.
 */
package com.ixvavio.farmaciasapp.shopping.adapter

interface OnShowMoreItemsListener {
    fun onShowMoreItems(enable: Boolean)
}
