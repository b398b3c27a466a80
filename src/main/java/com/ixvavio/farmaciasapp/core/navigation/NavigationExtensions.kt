/*
 * Extension functions on NavController that navigate only when the requested action can be found
 * and would lead somewhere other than the destination already shown. In every other case they do
 * nothing.
 */
package com.ixvavio.farmaciasapp.core.navigation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

inline fun NavController.safeNavigation(
    @IdRes resId: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    navExtras: Navigator.Extras? = null
) {
    // The action is looked up on the current destination first, then among graph-level actions. If
    // neither has it, the call is skipped without error.
    val action = currentDestination?.getAction(resId) ?: graph.getAction(resId)
    // The call is also skipped when the action targets the current destination, so the same screen
    // is not pushed again.
    if (action != null && currentDestination?.id != action.destinationId) {
        navigate(resId, args, navOptions, navExtras)
    }
}

inline fun NavController.safeNavigation(
    navDirections: NavDirections
) {
    // This is the same check as above, keyed on the directions' action id.
    val action = currentDestination?.getAction(navDirections.actionId) ?: graph.getAction(navDirections.actionId)
    if (action != null && currentDestination?.id != action.destinationId) {
        navigate(navDirections)
    }
}
