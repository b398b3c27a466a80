/*
 * Holds one suggested term with its type label and numeric score.
 */
package com.ixvavio.farmaciasapp.io.model

data class SuggestOption(
	val term: String,
	val type: String,
	val score: Double
)
