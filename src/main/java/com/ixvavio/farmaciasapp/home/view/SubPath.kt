/*
 * Alternative second segments; HomeMainActivity matches the privacy and exchange ones to policy
 * pages.
 */
package com.ixvavio.farmaciasapp.home.view

enum class SubPath(val path: String) {
    REGISTRATION_SUBPATH("registration"),
    PRIVACY_SUBPATH("politicas-de-privacidade"),
    EXCHANGE_SUBPATH("politicas-de-troca-e-devolucao")
}
