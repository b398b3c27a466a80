/*
 * Reads one key from the fragment's arguments on each call and returns it only if it is a Long,
 * otherwise null.
 */
package com.ixvavio.farmaciasapp.core.dialog

import androidx.fragment.app.Fragment

class ArgumentLongProvider(private val thisArgument: Fragment, private val key: String) : () -> Any? {
    override fun invoke() = (thisArgument.arguments?.get(key)).let {
        // A boxed Int such as 5 is not a Long, so it yields null, as does a missing key.
        if (it == null || it is Long) it else null
    }
}
