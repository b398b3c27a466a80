/*
 * Holds a pharmaceutical's name with its afe and crf strings, all required.
 */
package com.ixvavio.farmaciasapp.io.model

import java.io.Serializable

data class Pharmaceutical(
        val afe: String,
        val crf: String,
        val name: String,
): Serializable
