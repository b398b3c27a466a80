/*
 * Top-level helpers: one parses an "&"-separated key=value string into a map, one strips
 * formatting punctuation and spaces from a string, and one reports a "not_found" event for the
 * current user while swallowing every failure.
 */
package com.ixvavio.farmaciasapp.io.util

import com.ixvavio.farmaciasapp.io.model.UserLinx
import com.ixvavio.farmaciasapp.io.repository.EventRepository
import com.ixvavio.farmaciasapp.io.repository.UserRepository

/**
 * Returns an empty map for a null receiver; for "x=1&y=&x=2" the result is {x=2}, because empty
 * keys or values are skipped and a repeated key keeps its last value.
 */
fun String?.getQueryFromString(): Map<String, String> {
    return HashMap<String, String>().also {
        if (this == null) return@also
        this
            .split("&")
            .forEach { item ->
                item.split("=")
                    .chunked(2)
                    .forEach { pair ->
                        val key = pair.first()
                        val value = pair.last()
                        if (key.isNotEmpty() && value.isNotEmpty()) it[key] = value
                    }
            }
    }
}

/**
 * Removes the characters . - ( ) / * and spaces, so "(11) 9876-5432" becomes "1198765432".
 */
fun String.unmask() = this
    .replace(".", "")
    .replace("-", "")
    .replace("(", "")
    .replace(")", "")
    .replace("/", "")
    .replace(" ", "")
    .replace("*", "")

/**
 * Never throws: the outer catch covers repository creation and the user lookup, and the inner
 * catch covers the send; a missing user sends null id and email.
 */
suspend fun errorEvent404() {
    try {
        val userRepository = UserRepository.create()
        val currentUser = userRepository.getCurrentUser()
        val eventRepository = EventRepository.create()
        try {
            eventRepository.sendEventLinx("not_found", UserLinx(currentUser?.id, currentUser?.email, false))
        } catch (e: Exception) { }
    } catch (e: Exception) { }

}
