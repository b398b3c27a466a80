/*
 * Wrapper whose results list is filled by Gson from the JSON array under the key results.
 */
package com.ixvavio.farmaciasapp.io.model

data class GeoCoderResults(val results: List<GeoCoderAddress>)
