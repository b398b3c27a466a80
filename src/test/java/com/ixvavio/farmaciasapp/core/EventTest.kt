/*
 * Checks that an Event hands out its content through getContentIfNotHandled only once and marks
 * itself handled. The property form then returns null too, while peekContent still returns the
 * content.
 */
package com.ixvavio.farmaciasapp.core

import com.ixvavio.farmaciasapp.core.event.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EventTest {

    @Test
    fun contentIsHandedOutOnce() {
        val event = Event("loaded")
        assertEquals("loaded", event.getContentIfNotHandled())
        assertTrue(event.hasBeenHandled)
        assertNull(event.getContentIfNotHandled())
        assertNull(event.contentIfNotHandled)
        assertEquals("loaded", event.peekContent())
    }
}
