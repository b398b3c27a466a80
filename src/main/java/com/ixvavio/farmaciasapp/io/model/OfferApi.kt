/*
 * Wraps the single Offer that the JSON carries under the key "Offer".
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OfferApi(@SerializedName("Offer") val offer: Offer)
