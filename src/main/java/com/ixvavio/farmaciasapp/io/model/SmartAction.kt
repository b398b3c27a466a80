package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

/**
 * Only type is required; identifier, resourceId and title default to null, so an action can be built from
 * its type alone.
 */
data class SmartAction (
    val type : String,
    val identifier : String? = null,
    val resourceId: String? = null,
    val title: String? = null
): Serializable
