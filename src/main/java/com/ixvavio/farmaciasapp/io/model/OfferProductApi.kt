/*
 * Unwraps the OfferProduct that the JSON nests under the key "ProductOffer".
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OfferProductApi( @SerializedName("ProductOffer") val offerProduct: OfferProduct)
