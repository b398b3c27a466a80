/*
 * Reads one key from the fragment's arguments on each call and returns it only when it is a
 * Boolean; no bundle, no key or another type gives null.
 */
package com.ixvavio.farmaciasapp.core.dialog

import androidx.fragment.app.Fragment

class ArgumentBooleanProvider(private val thisArgument: Fragment, private val key: String) : () -> Any? {
    override fun invoke() = (thisArgument.arguments?.get(key)).let {
        if (it == null || it is Boolean) it else null
    }
}
