/*
 * Gson wrapper reading the phone list from the JSON key UserPhoneContacts.
 */
package com.ixvavio.farmaciasapp.io.model

import com.google.gson.annotations.SerializedName

data class UserPhoneApi(
    @SerializedName("UserPhoneContacts")
    val userPhones: List<UserPhone>
)
