/*
 * Returns the input string enclosed between <wbr> and </wbr> tags.
 */
package com.ixvavio.farmaciasapp.core.ui

internal object HyphenationWrapper : (String) -> CharSequence {
    override fun invoke(input: String): CharSequence {
        return "<wbr>$input</wbr>"
    }
}
