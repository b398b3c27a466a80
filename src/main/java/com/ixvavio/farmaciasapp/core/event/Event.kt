package com.ixvavio.farmaciasapp.core.event

/**
 * Wraps a value delivered through LiveData so that it is handled once: getContentIfNotHandled
 * hands the content out the first time and null after that; peekContent always returns it.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /** The same as getContentIfNotHandled(), read as a property. */
    val contentIfNotHandled: T?
        @JvmName("contentIfNotHandled") get() = getContentIfNotHandled()

    fun peekContent(): T = content
}
