/*
 * Accepts any password at least four characters long and checks nothing else.
 */
package com.ixvavio.farmaciasapp.core.useCase

object ValidPasswordUC {
    fun validPassword(password: String): Boolean = password.length >= 4
}
