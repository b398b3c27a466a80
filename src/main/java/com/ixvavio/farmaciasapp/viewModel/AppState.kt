/*
 * Destinations the splash screen can route the user to.
 */
package com.ixvavio.farmaciasapp.viewModel

enum class AppState {
    SIGNIN, ADDRESS, HOME, UPDATE
}
