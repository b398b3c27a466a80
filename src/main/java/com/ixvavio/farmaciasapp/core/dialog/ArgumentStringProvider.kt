/*
 * Reads one key from the fragment's arguments on each call and returns it only if it is a String,
 * otherwise null.
 */
package com.ixvavio.farmaciasapp.core.dialog

import androidx.fragment.app.Fragment

class ArgumentStringProvider(private val thisArgument: Fragment, private val key: String) : () -> Any? {
    override fun invoke() = (thisArgument.arguments?.get(key)).let {
        // Any other CharSequence, and a missing bundle or key, also yield null.
        if (it == null || it is String) it else null
    }
}
