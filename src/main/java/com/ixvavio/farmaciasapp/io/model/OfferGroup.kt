/*
 * Pairs a Group, read from the JSON key "Group", with its offers list.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class OfferGroup( @SerializedName("Group") val group: Group,
                       val offers: List<Offer>)
