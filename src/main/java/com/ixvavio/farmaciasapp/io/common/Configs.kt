package com.ixvavio.farmaciasapp.io.common

/**
 * Base URLs of the app's backend, the Linx events and search hosts and the geocoder. One setting,
 * the system property "farmacias.server", points all of them at a server on this machine.
 */
object Configs {
    private val server: String
        get() = System.getProperty("farmacias.server", "http://localhost:8080/").let { if (it.endsWith("/")) it else "$it/" }

    val api: String get() = server
    val linxEvents: String get() = server
    val linxSearch: String get() = server
    val geocoder: String get() = server

    // Answers with the body "OK" while the backend is up
    val apiVerifier: String get() = "${server}status"
}
