/*
 * The two directions a selector step can take: increase or decrease.
 */
package com.ixvavio.farmaciasapp.core.ui

enum class SelectorActions {
    INCREASE, DECREASE
}
